/*
 * Full-screen web page with a close button. The URL comes from CertificationAction, which
 * ChannelInterface fills from UrlInfo.getCustomerUrl() when it sets up a channel.
 */
package prj.chameleon.certification;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import prj.chameleon.base.BaseActivity;
import prj.chameleon.util.ResourceUtils;

/** Shows the customer service page (CertificationAction.getCustomerUrl()). */
public class CustomerServiceActivity extends BaseActivity {
    private ImageView mClose;
    private WebView mWebView;

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId(this, "agent_jh_activity_customer_service");
    }

    @Override
    public void initVariable() {
        mClose = (ImageView) findViewById(ResourceUtils.getId(this, "agent_jh_close"));
        mWebView = (WebView) findViewById(ResourceUtils.getId(this, "agent_jh_web_view"));
    }

    @Override
    public void initView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links load inside this WebView instead of going to an external
        // browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(CertificationAction.getInstance().getCustomerUrl());
    }

    @Override
    public void initListener() {
        mClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mClose.getId()) {
            finish();
        }
    }
}
