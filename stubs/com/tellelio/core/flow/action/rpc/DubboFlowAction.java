// Stand-in for the framework's DubboFlowAction: calls the remote logic named by logicId through a
// Dubbo reference (a Spring property) and puts what comes back into the context.
package com.tellelio.core.flow.action.rpc;

import com.tellelio.core.context.BlogicContext;
import com.tellelio.core.data.DataMap;
import com.tellelio.core.exception.BaseException;
import com.tellelio.core.rpc.RemoteLogic;
import java.util.Map;

public class DubboFlowAction {
    private RemoteLogic remoteLogic;

    public void setRemoteLogic(RemoteLogic remoteLogic) {
        this.remoteLogic = remoteLogic;
    }

    public int execute(BlogicContext context, DataMap confMap) throws BaseException {
        Map<String, Object> result = remoteLogic.execute(confMap.getElementValue("logicId"), context);
        context.putAll(result);
        return result.size();
    }
}
