/*
 * Bottom sheet with four buttons, each opening a social profile page in a Custom Tab whose toolbar
 * uses the title_bg color and shows the page title. Every button first checks for a network
 * connection; when there is none, it calls isOnlineOrShowToast and opens nothing. The sheet can
 * only attach to a context that implements ShareSheetListener.
 */
package app.ui.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.seltavik.ed.historic.landmarks.R;

import app.data.FirebaseSyncHelper;

public class ShareSheet extends BottomSheetDialogFragment {
    /**
     * Holds the host context, cast in onAttach.
     */
    private ShareSheetListener listener;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public ShareSheet() {
    }

    // lista dei bottoni
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout parameters are resolved
        // while the dialog adds the view itself.
        View v = inflater.inflate(R.layout.bottom_sheet_layout,
                container,false);
        LinearLayout facebook= v.findViewById(R.id.fbBtn);
        LinearLayout twitter= v.findViewById(R.id.twiterBtn);
        LinearLayout instagram= v.findViewById(R.id.instaBtn);
        LinearLayout tumblr= v.findViewById(R.id.tumblrBtn);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VER WEB FACEBOOK
                if (FirebaseSyncHelper.isNetworkConnected(getContext())) {
                    // A fresh builder is made on each click, so the color is read from the current
                    // resources at click time.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    // The main and secondary toolbars get the same color.
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(
                                    ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();

                    // launchUrl needs an activity context; the page opens in a Custom Tab when a
                    // supporting browser exists, and as a plain view intent otherwise.
                    customTabsIntent.launchUrl(getActivity(),
                            Uri.parse("https://www.facebook.com/examplestudio"));

                } else{
                    // Its return value is ignored, and no page is opened.
                    FirebaseSyncHelper.isOnlineOrShowToast(getContext(), true, null);
                }


            }
        });

        // Same steps as the first button, for the second profile page.
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VER WEB TWITTER
                if (FirebaseSyncHelper.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(
                                    ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();

                    customTabsIntent.launchUrl(getActivity(),
                            Uri.parse("https://twitter.com/examplestudio"));
                }else{
                    FirebaseSyncHelper.isOnlineOrShowToast(getContext(), true, null);
                }
            }
        });

        // Same steps again, for the third profile page.
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VER WEB INSTAGRAM
                if (FirebaseSyncHelper.isNetworkConnected(getContext())) {
                    // Connectivity is checked on each click, so a connection lost after the sheet
                    // opened still blocks the launch.
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(
                                    ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();

                    customTabsIntent.launchUrl(getActivity(),
                            Uri.parse("https://www.instagram.com/examplestudio"));
                }else{
                    FirebaseSyncHelper.isOnlineOrShowToast(getContext(), true, null);
                }
            }
        });

        // Same steps again, for the fourth profile page.
        tumblr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //VER WEB TUMBLR
                if (FirebaseSyncHelper.isNetworkConnected(getContext())) {
                    CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                    builder.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setSecondaryToolbarColor(
                                    ContextCompat.getColor(getActivity(), R.color.title_bg))
                            .setShowTitle(true);

                    CustomTabsIntent customTabsIntent = builder.build();

                    customTabsIntent.launchUrl(getActivity(),
                            Uri.parse("https://examplestudio.tumblr.example"));
                }else{
                    FirebaseSyncHelper.isOnlineOrShowToast(getContext(), true, null);
                }
            }
        });

        return v;
    }

    // la activity que contiene esta hoja debe implementar esta interfaz
    public interface ShareSheetListener{

    }

    /**
     * This runs before the view is created, so a host that does not implement ShareSheetListener
     * fails as soon as the sheet attaches.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            listener = (ShareSheetListener) context;
        } catch (ClassCastException e){
            // The caught ClassCastException is replaced by one naming the host context, without
            // the original as its cause.
            throw new ClassCastException(context.toString()
            + " must implement BottomSheetListener");
        }
    }

}
