package de.mirorix.templates;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.mirorix.utils.Log;

import java.io.IOException;
import java.io.InputStreamReader;

import net.sourceforge.jtpl.Template;

/**
 * Renders content of type T into a WebView through an HTML template from the assets (jtpl, outer
 * block "main"); the template is the WebView's client.
 */
public abstract class TemplateBase<T> extends WebViewClient {

	private final Context mContext;

	public TemplateBase(Context context) {
		mContext = context;
	}

	/** @return whether this template can show the content */
	protected abstract boolean shouldUpdateContent(T content);

	/** @return the file name of the template in the assets */
	protected abstract String getTemplateFilename();

	/** Assigns the variables and parses the inner blocks for the content. */
	protected abstract void assignData(Template tpl, T content);

	protected Context getContext() {
		return mContext;
	}

	protected String getString(int resId) {
		return mContext.getString(resId);
	}

	/**
	 * Fills the template with the content and loads the result into the WebView; content this
	 * template cannot show leaves the WebView unchanged.
	 */
	public void showContent(WebView webView, T content) {
		if (!shouldUpdateContent(content)) {
			return;
		}
		try {
			Template tpl = new Template(new InputStreamReader(mContext.getAssets().open(getTemplateFilename()), "UTF-8"));
			assignData(tpl, content);
			tpl.parse("main");
			webView.setWebViewClient(this);
			webView.loadDataWithBaseURL("file:///android_asset/", tpl.out("main"), "text/html", "UTF-8", null);
		} catch (IOException e) {
			Log.e(getClass(), "Template " + getTemplateFilename() + " not readable: " + e.getMessage());
		}
	}
}
