// Stand-in for the afinal library's AjaxCallBack, which no registry here serves: what a request reports.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
