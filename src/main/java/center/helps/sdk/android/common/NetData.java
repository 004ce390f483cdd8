/*
 * Base class for an asynchronous request that yields a Data result. get and post submit a
 * NetDataTask to a shared fixed pool. The task calls onInitParam, performs the request, fills the
 * result fields and then calls onComplete, all on the pool thread.
 */
package center.helps.sdk.android.common;

import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class NetData<Data> {

    /**
     * Twice the processor count, e.g. 4 cores give a pool of 8 threads shared by all requests.
     */
    private static final int threadCount = Runtime.getRuntime().availableProcessors() << 1;
    private static final ExecutorService executor = Executors.newFixedThreadPool(threadCount);

    String url;
    String method = "GET";
    Bundle params;
    Data data;
    /**
     * Stays -1 when the request or parsing fails before "retcode" is read.
     */
    int retCode = -1;
    String retMsg = "";

    protected NetData(String url) {
        this.url = url;
    }

    public NetData post(Bundle... bundles) {
        // The method is switched before submitting, so the task sees POST.
        method = "POST";
        return get(bundles);
    }

    public NetData get(Bundle... bundles) {
        executor.submit(new NetDataTask(this, bundles));
        return this;
    }

    protected abstract void onComplete(int retcode, String retmsg, Data data);

    /**
     * Subclasses may rewrite url and params here but must call super, because the task reads both
     * fields afterwards.
     */
    protected void onInitParam(String url, Bundle params) {
        this.url = url;
        this.params = params;
    }

    public Data getData() {
        return data;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }
}
