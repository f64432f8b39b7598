// Stand-in for the framework's remote logic interface that DubboFlowAction calls over Dubbo.
package com.tellelio.core.rpc;

import com.tellelio.core.exception.BaseException;
import java.util.Map;

public interface RemoteLogic {

    /** Runs the logic named logicId on the data and gives back the data that it produced. */
    Map<String, Object> execute(String logicId, Map<String, Object> data) throws BaseException;
}
