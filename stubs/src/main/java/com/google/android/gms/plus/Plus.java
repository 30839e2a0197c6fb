/*
 * Stand-in for com.google.android.gms.plus.Plus (the Google+ API of Google Play services; the
 * play-services-plus artifact is not served by any registry). Written from the app's calls only.
 *
 * Plus.API is a real com.google.android.gms.common.api.Api of the served play-services-base/
 * basement 8.4.0, so the real GoogleApiClient.Builder.addApi accepts it and the real GoogleApiClient
 * connects it. The client behind it stands in for the Google Play services host: it needs no
 * service binding and connects at once, on the GoogleApiClient's looper. The signed-in user is the
 * account the GoogleApiClient was given, or else the first Google account on the device
 * (AccountManager, type "com.google"); with none, getCurrentPerson() gives null, as the host does
 * when nobody is signed in.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    // The key the GoogleApiClient files this API's client under.
    private static final Api.zzc<PlusClient> CLIENT_KEY = new Api.zzc<>();

    private static final Api.zza<PlusClient, Api.ApiOptions.NoOptions> CLIENT_BUILDER =
            new Api.zza<PlusClient, Api.ApiOptions.NoOptions>() {
                @Override
                public PlusClient zza(Context context, Looper looper, zzf settings,
                                      Api.ApiOptions.NoOptions options,
                                      GoogleApiClient.ConnectionCallbacks callbacks,
                                      GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new PlusClient(context, looper, settings == null ? null : settings.getAccount(),
                            callbacks);
                }
            };

    public static final Api<Api.ApiOptions.NoOptions> API =
            new Api<>("Plus.API", CLIENT_BUILDER, CLIENT_KEY);

    public static final People PeopleApi = new People();

    public static final Accounts AccountApi = new Accounts();

    private Plus() {
    }

    /** Profile of the signed-in user. */
    public static final class People {

        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient googleApiClient) {
            PlusClient client = connectedClient(googleApiClient);
            final Account account = client.account();
            if (account == null) {
                return null;
            }
            return new Person() {
                @Override
                public String toString() {
                    return "Person{" + account.name + "}";
                }
            };
        }
    }

    /** Account of the signed-in user. */
    public static final class Accounts {

        private Accounts() {
        }

        public String getAccountName(GoogleApiClient googleApiClient) {
            Account account = connectedClient(googleApiClient).account();
            if (account == null) {
                throw new SecurityException("No account is signed in");
            }
            return account.name;
        }
    }

    private static PlusClient connectedClient(GoogleApiClient googleApiClient) {
        if (googleApiClient == null || !googleApiClient.isConnected()) {
            throw new IllegalStateException("GoogleApiClient must be connected.");
        }
        return googleApiClient.zza(CLIENT_KEY);
    }

    /** The client the GoogleApiClient drives for Plus.API. */
    static final class PlusClient implements Api.zzb {

        private final Context context;
        private final Handler handler;
        private final Account settingsAccount;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        PlusClient(Context context, Looper looper, Account settingsAccount,
                   GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = new Handler(looper);
            this.settingsAccount = settingsAccount;
            this.callbacks = callbacks;
        }

        Account account() {
            if (settingsAccount != null) {
                return settingsAccount;
            }
            Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            return accounts.length == 0 ? null : accounts[0];
        }

        // connect: reported on the GoogleApiClient's looper, as a service binding would be.
        @Override
        public void zza(final GoogleApiClient.zza progress) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progress.zza(new ConnectionResult(ConnectionResult.SUCCESS));
                    connected = true;
                    if (callbacks != null) {
                        callbacks.onConnected(null);
                    }
                }
            });
        }

        @Override
        public void disconnect() {
            handler.removeCallbacksAndMessages(null);
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        // getRemoteService: there is no remote service.
        @Override
        public void zza(zzp accountAccessor, Set<Scope> scopes) {
        }

        // requiresSignIn: no separate sign-in step is needed.
        @Override
        public boolean zzmE() {
            return false;
        }

        // providesSignIn: this API is no sign-in provider.
        @Override
        public boolean zznb() {
            return false;
        }

        // sign-in intent
        @Override
        public Intent zznc() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.append(prefix).append("PlusClient connected=").append(String.valueOf(connected)).println();
        }

        // service broker binder
        @Override
        public IBinder zzoT() {
            return null;
        }
    }
}
