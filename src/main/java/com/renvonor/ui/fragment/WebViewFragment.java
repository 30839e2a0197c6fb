package com.renvonor.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.galmeto.priralix.R;
import com.renvonor.ui.gomalotto.GomaLottoFragment;
import com.renvonor.ui.widget.NavigationBar;
import com.renvonor.util.Logger;

import org.apache.commons.lang3.StringUtils;

/**
 * A web page shown in the live room's fan_ranking_container in place of the lottery panel (its
 * help and terms). GomaLottoFragment sets the title and address before adding it; the nav bar's
 * back button and the back key put a fresh lottery panel back.
 */
public class WebViewFragment extends Fragment {

    private String title;
    private String url;

    private WebView mWebView;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ty_web_view_fragment, container, false);
        NavigationBar navBar = (NavigationBar) view.findViewById(R.id.web_view_nav_bar);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.web_view_pbar);
        mWebView = (WebView) view.findViewById(R.id.web_view);

        navBar.titleTv.setText(title == null ? "" : title);
        navBar.backBtn.setImageResource(R.drawable.ty_common_back_btn);
        navBar.backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToGomaLottoFragmentOnBack();
            }
        });

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this view rather than in a browser over the room.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        Logger.d("WebViewFragment url: " + url);
        if (StringUtils.isNotBlank(url)) {
            mWebView.loadUrl(url);
        }
        return view;
    }

    /**
     * Replaces whatever fan_ranking_container holds (this page) with a new lottery panel under its
     * usual "lottery" tag. The room keeps treating an overlay as open.
     */
    public void goToGomaLottoFragmentOnBack() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.findFragmentByTag("lottery");
        if (oldFragment != null) {
            transaction.remove(oldFragment);
        }
        transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down)
                .replace(R.id.fan_ranking_container, new GomaLottoFragment(), "lottery");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroyView();
    }
}
