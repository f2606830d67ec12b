/*
 * Shows the info screen and starts an outside activity for each button: dial, SMS, web, Facebook,
 * feedback and privacy policy. onViewCreated makes this fragment the click listener of each button
 * present in the inflated layout, and onClick chooses the intent by view id. Attaching binds the
 * management service, and onServiceConnected keeps the binder only when it is a PlayerManagement.
 * refresh uses that binder to set its loading and strip flags, and detaching unbinds.
 */
package root.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cz.obrirel.radio.R;

import cz.obrirel.feedback.FeedbackRouteActivity;
import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;
import root.feedbackinfo.RouteSection;
import root.fb.PlayerManagement;

public final class InfoFragment extends Fragment implements ServiceConnection, View.OnClickListener, Refreshable {
    /**
     * Null until a PlayerManagement binder connects; refresh skips both flag updates while it is
     * null.
     */
    public PlayerManagement playerManagement;

    @Override
    public void onClick(View view) {
        // A null view gives a null id, which matches no branch, so nothing is started.
        Integer id = view != null ? view.getId() : null;
        if ((id != null) && (id == R.id.screen_info_phone)) {
            // The dial and SMS branches read the same phone resource and differ only in the URI
            // scheme, tel: here and smsto: below.
            startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse(new StringBuilder("tel:")
                    .append(getResources().getText(R.string.screen_info_phone_link))
                    .toString())));
        } else if ((id != null) && (id == R.id.screen_info_sms)) {
            startActivity(new Intent(Intent.ACTION_SENDTO).setData(Uri.parse(new StringBuilder("smsto:")
                    .append(getResources().getText(R.string.screen_info_phone_link))
                    .toString())));
        } else if ((id != null) && (id == R.id.screen_info_web)) {
            String link = getResources().getString(R.string.screen_info_web_link);
            // Fails immediately if the resource lookup returned null, before the value is parsed
            // into a URI.
            Intrinsics.checkNotNullExpressionValue(link, "this.resources.getString\u2026ing.screen_info_web_link)");
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(link)));
        } else if ((id != null) && (id == R.id.screen_info_fb)) {
            String link = getResources().getString(R.string.screen_info_facebook_link);
            Intrinsics.checkNotNullExpressionValue(link, "this.resources.getString\u2026creen_info_facebook_link)");
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setData(Uri.parse(link)));
        } else if ((id != null) && (id == R.id.screen_info_feedback)) {
            // Builds a feedback route for the given key and theme; only the first intent of the
            // route is started.
            RouteSection section = FeedbackRouteActivity.createRoute(getActivity(), "rclassic", R.style.Theme_AppRadio);
            Intrinsics.checkNotNullExpressionValue(section, "section");
            startActivity(section.intents.get(0));
        } else if ((id != null) && (id == R.id.screen_info_privacy_policy)) {
            String link = getResources().getString(R.string.screen_info_privacy_policy_link);
            Intrinsics.checkNotNullExpressionValue(link, "this.resources.getString\u2026info_privacy_policy_link)");
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link)));
        }
    }

    /**
     * playerManagement is not cleared here, so refresh keeps using the last binder after a
     * disconnect.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Binders of any other type are ignored, leaving playerManagement as it was.
        if (service instanceof PlayerManagement) {
            this.playerManagement = (PlayerManagement) service;
        }
    }

    @Override
    public void refresh() {
        PlayerManagement.Observable<Boolean> loading;

        PlayerManagement.Observable<Boolean> stripVisible;
        PlayerManagement playerManagement = this.playerManagement;
        // Each flag is set only when the service is bound and exposes it. The loading flag goes to
        // true and the stripVisible flag to false.
        if (playerManagement != null && (loading = playerManagement.isLoading()) != null) {
            loading.setValue(Boolean.TRUE);
        }
        if (playerManagement != null && (stripVisible = playerManagement.isPodcastStripVisible()) != null) {
            stripVisible.setValue(Boolean.FALSE);
        }
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // This fragment receives the connection callbacks; the binding is released by the unbind
        // in onDetach.
        PlaybackModels.bindManagementService(context, this);
    }

    @Override
    public void onDetach() {
        // Pairs with the bindManagementService call in onAttach.
        requireContext().unbindService(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Each button is wired only if the layout contains it, so a layout without one skips it
        // instead of throwing.
        View phoneButton = view.findViewById(R.id.screen_info_phone);
        if (phoneButton != null) {
            phoneButton.setOnClickListener(this);
        }
        View smsButton = view.findViewById(R.id.screen_info_sms);
        if (smsButton != null) {
            smsButton.setOnClickListener(this);
        }
        View webButton = view.findViewById(R.id.screen_info_web);
        if (webButton != null) {
            webButton.setOnClickListener(this);
        }
        View facebookButton = view.findViewById(R.id.screen_info_fb);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(this);
        }
        View feedbackButton = view.findViewById(R.id.screen_info_feedback);
        if (feedbackButton != null) {
            feedbackButton.setOnClickListener(this);
        }
        View privacyPolicyButton = view.findViewById(R.id.screen_info_privacy_policy);
        if (privacyPolicyButton != null) {
            privacyPolicyButton.setOnClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.screen_info, container, false);
    }
}
