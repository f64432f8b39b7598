// Stand-in for the framework's BlogicContext: the data that the steps of one request share.
package com.tellelio.core.context;

import com.tellelio.core.data.DataMap;

public class BlogicContext extends DataMap {
}
