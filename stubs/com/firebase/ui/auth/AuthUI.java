/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth), a sign-in service that is not
 * served and not rebuilt here: the sign-in intent opens KickoffActivity, which signs no one in and
 * answers RESULT_CANCELED.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

public class AuthUI {
    private static final AuthUI instance = new AuthUI();

    public static AuthUI getInstance() {
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {

        public static class EmailBuilder {
            public IdpConfig build() {
                // Carries no settings, unlike FirebaseUI's email provider config.
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {
        private List<IdpConfig> providers;
        private String tosUrl;
        private String privacyUrl;
        private int logo;
        private int theme;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers = providers;
            return this;
        }

        public SignInIntentBuilder setTosAndPrivacyPolicyUrls(String tosUrl, String privacyUrl) {
            this.tosUrl = tosUrl;
            this.privacyUrl = privacyUrl;
            return this;
        }

        public SignInIntentBuilder setLogo(int logo) {
            this.logo = logo;
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(FirebaseApp.getInstance().getApplicationContext(), KickoffActivity.class);
            // If setAvailableProviders was never called, this throws on null, while FirebaseUI
            // falls back to email sign-in; only the number of providers is passed on.
            intent.putExtra("providers", providers.size());
            intent.putExtra("tos_url", tosUrl);
            intent.putExtra("privacy_url", privacyUrl);
            intent.putExtra("logo", logo);
            intent.putExtra("theme", theme);
            return intent;
        }
    }
}
