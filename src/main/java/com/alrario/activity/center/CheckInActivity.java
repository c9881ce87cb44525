/*
 * Check-in screen built on the event activity: a tap on the title sends a check-in request and
 * shows the outcome in a dialog. The inherited actionInProgress and the local checkedIn form three
 * states. With both false, a tap may send a request. With actionInProgress true and checkedIn
 * false, a request is pending and taps are ignored. With both true, the user has already checked
 * in.
 */
package com.alrario.activity.center;

import com.socks.library.KLog;

import com.alrario.App;
import com.alrario.R;
import com.alrario.data.network.bean.ServerResponse;

import rx.Subscriber;

public class CheckInActivity extends EventActivity {
    // Set once checked in; taps while the request runs do nothing.
    private boolean checkedIn = false;

    @Override
    public void setupViews() {
        // A positive "check_in" extra, e.g. 5, marks the screen as already checked in, so the
        // title reads checked_in and taps only show the dialog. A value of 0 or a missing extra
        // leaves the screen ready to send.
        int reward = getIntent().getIntExtra("check_in", 0);
        if (reward > 0) {
            actionInProgress = true;
            checkedIn = true;
        } else {
            actionInProgress = false;
        }
        subtitleText.setText(R.string.un_check_tip);
        if (actionInProgress) {
            titleText.setText(R.string.checked_in);
        } else {
            titleText.setText(getString(R.string.check_now));
        }
    }

    @Override
    public void performAction() {
        // Every tap also scrolls the ad list to its last item, but only once at least one ad has
        // arrived.
        if (recyclerView != null && adLoaded) {
            recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
        }
        if (actionInProgress && !checkedIn) {
            return;
        }
        // Once checked in, taps only show the already-checked-in
        // dialog.
        if (actionInProgress) {
            KLog.e("doAction status error");
            showMessageDialog(true, getString(R.string.checked_in), getString(R.string.checked_in));
        } else {
            // Set before the request, so further taps hit the early return until onError or onNext
            // runs.
            actionInProgress = true;
            App.getInstance().getApiClient().checkIn()
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ServerResponse>() {

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            KLog.i("postCheckIn onError:" + e);
                            // Cleared on failure, so the next tap can retry the request.
                            actionInProgress = false;
                            showMessageDialog(false, getString(R.string.check_fail), null);
                        }

                        @Override
                        public void onNext(ServerResponse response) {
                            KLog.d("postCheckIn onNext:" + response);
                            actionInProgress = true;
                            checkedIn = true;
                            // The payload is read as a double reward. For example 12.7 is shown as
                            // 12 because the int cast truncates. Null or 0 falls back to the
                            // generic checked-in text.
                            if (response.getData() != null && (double) response.getData() > 0) {
                                int value = (int) ((double) response.getData());
                                showMessageDialog(true, getString(R.string.check_success, value), getString(R.string.checked_in));
                            } else {
                                showMessageDialog(true, getString(R.string.on_checked_in), getString(R.string.checked_in));
                            }
                            // result code -100 tells the caller the check-in went through
                            if (!isFinishing()) {
                                setResult(-100);
                            }
                        }
                    });
        }
    }
}
