// Stand-in for the afinal library's FinalHttp, which no registry here serves: a form POST off the main
// thread whose answer reaches the callback on the main looper.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Unlike the library, onStart and onLoading are never called: only onSuccess with the whole body,
 * or onFailure with the HTTP status, 0 when none came, on a non-2xx code or any exception.
 */
public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		POOL.execute(new Runnable() {
			public void run() {
				int status = 0;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write((params == null ? "" : params.toString()).getBytes("UTF-8"));
					out.close();
					status = conn.getResponseCode();
					if (status / 100 != 2) {
						throw new java.io.IOException("HTTP " + status);
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1) body.write(buf, 0, n);
					in.close();
					final String text = body.toString("UTF-8");
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onSuccess(text);
						}
					});
				} catch (final Exception e) {
					final int code = status;
					MAIN.post(new Runnable() {
						public void run() {
							callBack.onFailure(e, code, String.valueOf(e.getMessage()));
						}
					});
				}
			}
		});
	}
}
