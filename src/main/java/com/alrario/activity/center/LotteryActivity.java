/*
 * Lottery screen built on the event activity: a tap sends a "reward" user action and reports the
 * result in a dialog. actionInProgress and taken follow the same three states as the check-in
 * screen: idle, request pending and done.
 */
package com.alrario.activity.center;

import com.socks.library.KLog;

import com.alrario.App;
import com.alrario.R;
import com.alrario.data.network.bean.BaseUserVo;
import com.alrario.data.network.bean.ServerResponse;

import rx.Subscriber;

public class LotteryActivity extends EventActivity {
    // Set once a take succeeds; taps while the request runs do nothing.
    private boolean taken = false;

    @Override
    public void setupViews() {
        subtitleText.setText(R.string.un_lottery_tip);
        // The take_now text is formatted with the coin amount from the "coin" extra, which is 10
        // by default.
        titleText.setText(getString(R.string.take_now, coinReward));
    }

    @Override
    public void performAction() {
        if (recyclerView != null && adLoaded) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
        }
        if (actionInProgress && !taken) {
            return;
        }
        if (actionInProgress) {
            KLog.e("doAction status error");
            showMessageDialog(true, getString(R.string.takken_lottery), getString(R.string.takken_lottery));
        } else {
            // Marked busy before the request, so repeated taps return early until a callback runs;
            // onError clears the flag so the user can retry.
            actionInProgress = true;
            App.getInstance().getApiClient().postUserAction(new BaseUserVo("reward"))
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            KLog.i("postTakeLottery onError:" + e);
                            actionInProgress = false;
                            showMessageDialog(false, getString(R.string.take_lottery_fail), null);
                        }

                        @Override
                        public void onNext(ServerResponse response) {
                            KLog.d("postTakeLottery onNext:" + response);
                            // After success every tap only reopens the already-taken dialog.
                            // Unlike check-in, no result code is set.
                            actionInProgress = true;
                            taken = true;
                            showMessageDialog(true, getString(R.string.take_lottery_success), getString(R.string.takken_lottery));
                        }
                    });
        }
    }
}
