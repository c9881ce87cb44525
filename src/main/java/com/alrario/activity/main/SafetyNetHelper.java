/*
 * Runs a SafetyNet attestation round and records, in the safety_net flag of the common_config
 * preferences, whether another attempt is needed. checkSafetyNet starts the chain only while that
 * flag is true, which is its default. sendSafetyNetAttestation fetches a server nonce,
 * attestSafetyNet asks Play services to attest it, and postAttestation submits the resulting JWS
 * to the server. Network calls run on the io scheduler and their callbacks on the main thread.
 * Only a successful submission sets the flag to false; the missing-token, nonce, attestation and
 * submission failure paths set it to true.
 */
package com.alrario.activity.main;

import android.content.Context;
import android.text.TextUtils;

import logging.tools.core.AppLog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.alrario.App;
import com.alrario.R;
import com.alrario.api.ApiClient;
import com.alrario.data.network.bean.SafetyNetInfo;
import com.alrario.data.network.bean.SafetyNetVo;
import com.alrario.data.network.bean.SafetyServerNonce;
import com.alrario.data.network.bean.ServerResponse;
import com.alrario.util.SharedPrefsUtil;

import rx.Subscriber;

public class SafetyNetHelper
{

    /**
     * Package-visible entry point that hands a JWS result to postAttestation; attestSafetyNet's
     * success listener uses it.
     */
    static void forwardAttestation(Context context, String result){
        postAttestation(context, result);
    }

    /**
     * Submits the JWS wrapped in SafetyNetVo. Any reply saves false, whatever the response
     * contains, which stops checkSafetyNet from trying again; an error saves true so it retries.
     */
    private static void postAttestation(final Context context, String result){
        AppLog.info("doSendSafetyNetAttestation, " + result);
        ApiClient.getInstance().submitSafetyNet(new SafetyNetVo(result)).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<ServerResponse>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(ServerResponse serverResponse) {
                AppLog.info("doSendSafetyNetAttestation onNext, serverResponse:" + serverResponse);
                SharedPrefsUtil.saveBoolean(context, "common_config", "safety_net", false);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.info("doSendSafetyNetAttestation, onError:" + e.getLocalizedMessage());
                SharedPrefsUtil.saveBoolean(context, "common_config", "safety_net", true);
            }
        });
    }

    /**
     * Attests only when Play services report SUCCESS; otherwise it logs and leaves the flag
     * unchanged. The bytes of the nonce string and the app key from resources go to the SafetyNet
     * client.
     */
    private static void attestSafetyNet(final Context context, String nonce){
        if(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
                == ConnectionResult.SUCCESS) {
            // The SafetyNet Attestation API is available.
            SafetyNet.getClient(context).attest(nonce.getBytes(), context.getString(R.string.google_android_safetynet_app_key))
                    .addOnSuccessListener(new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.AttestationResponse attestationResponse) {
                            // Indicates communication with the service was successful.
                            // Use response.getJwsResult() to get the result data.
                            if(attestationResponse != null){
                                if(!TextUtils.isEmpty(attestationResponse.getJwsResult())){
                                    AppLog.info("attestSafetyNet SafetyNet onSuccess" + attestationResponse.getJwsResult());
                                    forwardAttestation(context, attestationResponse.getJwsResult());
                                }
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            // The retry flag is set before the error type is examined, so every
                            // kind of failure leads to another attempt on the next check.
                            SharedPrefsUtil.saveBoolean(context, "common_config", "safety_net", true);
                            if (e instanceof ApiException) {
                                // An error with the Google Play services API contains some
                                // additional details.
                                ApiException apiException = (ApiException) e;
                                AppLog.info("attestSafetyNet Verify " + "ApiException: " + apiException.getStatusCode());
                            } else {
                                // A different, unknown type of error occurred.
                                AppLog.info("attestSafetyNet Verify Error: " + e.getMessage());
                            }
                        }
                    });
        }else{
            AppLog.error("attestSafetyNet, GooglePlayServices not Available");
        }
    }

    /**
     * Reads the flag with true as the default, so a fresh install attempts attestation on its
     * first call.
     */
    public static void checkSafetyNet(Context context){
        boolean bShouldTry = SharedPrefsUtil.getBoolean(context, "common_config", "safety_net", true);
        if(bShouldTry){
            sendSafetyNetAttestation(context);
        }
    }

    /**
     * Without a session token no nonce can be requested, so the method sets the flag to true and
     * returns. Otherwise it sends the token and the package name to request a nonce.
     */
    public static void sendSafetyNetAttestation(final Context context){
        String sessionToken = App.getInstance().getSessionToken();
        if (TextUtils.isEmpty(sessionToken)) {
            AppLog.error("sendSafetyNetAttestation not gaid id");
            SharedPrefsUtil.saveBoolean(context, "common_config", "safety_net", true);
            return;
        }
        AppLog.verbose("sendSafetyNetAttestation");
        final SafetyNetInfo safetyNetInfo = new SafetyNetInfo(App.getInstance().getSessionToken(), context.getPackageName());
        ApiClient.getInstance().requestSafetyNonce(safetyNetInfo).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber<SafetyServerNonce>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(SafetyServerNonce serverNonce) {
                AppLog.info("sendSafetyNetAttestation onNext, serverNonce:" + serverNonce);
                // The token is read again because it may have changed or been cleared while the
                // nonce request ran. An empty token or an empty nonce sets the retry flag instead
                // of attesting.
                String sessionToken = App.getInstance().getSessionToken();
                if (!TextUtils.isEmpty(sessionToken) && (serverNonce != null) && !TextUtils.isEmpty(serverNonce.getServerNonce())) {
                    // Dots in the package name become dashes so the three parts stay separable by
                    // ".". For example, package "com.alrario", token "t1" and server nonce "n9"
                    // give "com-alrario.t1.n9".
                    String nonce = context.getPackageName().replace(".", "-") + "." + sessionToken + "." + serverNonce.getServerNonce();
                    attestSafetyNet(context, nonce);
                }else{
                    SharedPrefsUtil.saveBoolean(context, "common_config", "safety_net", true);
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLog.info("sendSafetyNetAttestation, onError:" + e.getLocalizedMessage());
                SharedPrefsUtil.saveBoolean(context, "common_config", "safety_net", true);
            }
        });
    }
}
