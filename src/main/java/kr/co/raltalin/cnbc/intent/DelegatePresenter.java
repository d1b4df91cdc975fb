/*
 * Acts as a pass-through screen for an incoming intent: it shows a progress spinner, has
 * UrlRouter.analytics parse the intent into a SpecIntent, then hides the spinner, hands the result
 * to UrlRouter.handleResult and finishes itself. Parsing, routing and finishing all happen
 * synchronously inside onCreate through ResultCallback.
 */
package kr.co.raltalin.cnbc.intent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.raltalin.cnbc.R;

import app.analytics.Analytics;
import app.nav.StatusBarUtils;
import app.nav.UrlRouter;
import app.intent.SpecIntent;

public final class DelegatePresenter extends AppCompatActivity {
    public final ResultCallback resultCallback = new ResultCallback();
    public final StatusBarUtils progressHelper = new StatusBarUtils();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.presenter_intent_delegate);
        Intent intent = this.getIntent();
        View progressView = this.findViewById(R.id.progress_circle);
        // The visibility check skips a redundant setVisibility when the layout already shows the
        // spinner.
        if (progressView != null && progressView.getVisibility() != View.VISIBLE) {
            progressView.setVisibility(View.VISIBLE);
        }
        Analytics parser = UrlRouter.analytics;
        Context applicationContext = this.getApplicationContext();
        ResultCallback callback = this.resultCallback;
        if (callback != null) {
            callback.onResult(parser.parse(applicationContext, intent));
        }
    }

    private final class ResultCallback {
        public final SpecIntent onResult(SpecIntent result) {
            DelegatePresenter presenter = DelegatePresenter.this;
            View progressView = presenter.findViewById(R.id.progress_circle);
            if (progressView != null && progressView.getVisibility() != View.GONE) {
                progressView.setVisibility(View.GONE);
            }
            UrlRouter.handleResult(presenter, result);
            // finish runs only after routing, so this screen closes once the result has been
            // handed on.
            presenter.finish();
            return result;
        }
    }
}
