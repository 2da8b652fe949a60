/*
 * Shows a dialog asking the user to rate the app or contact support, with an alternate deal title
 * and text when premium is set before the view is created. The store button records the click in
 * preferences, logs an analytics event tagged with the source, then opens the store app link and
 * falls back to the web page. The contact button opens a chooser for an email draft whose subject
 * carries the app version and follows the app language. The static helpers take an Activity, so
 * they also work outside the fragment.
 */
package app.menudialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import analytics.AnalyticsEvents;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;

public class RateAppDialogFragment extends DialogFragment
{
	public TextView dealTitleView;
	public TextView dealTextView;
	public TextView titleView;
	public MaterialButton rateButton;
	public MaterialButton contactButton;
	/**
	 * Read only in onCreateView, so it must be set before the dialog is shown to take effect.
	 */
	public boolean premium = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog d = super.onCreateDialog(savedInstanceState);
		return d;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
		ViewGroup container,
		Bundle savedInstanceState)
	{
		if (getDialog() != null
			&& getDialog().getWindow() != null)
		{
			// Removing the title bar has to happen before the layout is attached to the window.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View rootView = inflater.inflate(R.layout.fragment_main_rate_page, container, false);

		rateButton = rootView.findViewById(R.id.rate_google_play);
		contactButton = rootView.findViewById(R.id.rate_contact);
		titleView = rootView.findViewById(com.yalantis.ucrop.R.id.title);
		dealTitleView = rootView.findViewById(R.id.title_deal);
		dealTextView = rootView.findViewById(R.id.text_deal);

		if (premium)
		{
			titleView.setVisibility(View.GONE);
			dealTitleView.setVisibility(View.VISIBLE);
			dealTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			titleView.setVisibility(View.VISIBLE);
			dealTitleView.setVisibility(View.GONE);
			dealTextView.setVisibility(View.GONE);
		}

		rateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The analytics source tells apart rates that come from the deal version of the
				// dialog and those that come from the plain prompt.
				String source = isPremium(RateAppDialogFragment.this)
					? "premium_deal"
					: "prompt";

				openStore(getActivity(), source);
				dismiss();
			}
		});

		contactButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sendReviewEmail(getActivity());
				dismiss();
			}
		});

		return rootView;
	}

	public static boolean isPremium(RateAppDialogFragment fragment)
	{
		return fragment.premium;
	}

	public static void sendReviewEmail(final Activity activity)
	{
		if (activity == null)
		{
			return;
		}

		// Stays empty if the package lookup fails, giving a subject such as "Study App v: user
		// review".
		String version = "";

		try
		{
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			version = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException err)
		{
			err.printStackTrace();
		}

		final String android = Build.VERSION.RELEASE;
		String emailSubject;
		String emailBody = "";

		// Only French gets a localized subject and greeting; every other language uses English.
		if (AppPreferences.getLanguage(activity).equals("fr"))
		{
			emailSubject = "Study App v" + version + ": avis utilisateur";
			emailBody += "Bonjour,\n\n";
		}
		else
		{
			emailSubject = "Study App v" + version + ": user review";
			emailBody += "Hello,\n\n";
		}

		try
		{
			// ACTION_SENDTO with a mailto URI limits the chooser to email apps. The broad catch
			// keeps the dialog working when no app can take it.
			Intent email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
			email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			email.putExtra(Intent.EXTRA_TEXT, emailBody);
			email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(email, "Send email..."));
		}
		catch (Exception err)
		{
			err.printStackTrace();
		}
	}

	public static void openStore(Activity activity, String source)
	{
		if (activity == null)
		{
			return;
		}

		SharedPreferences sharedPref = AppPreferences.getPreferences(activity, "application_prefs");

		if (sharedPref != null)
		{
			// Stores a flag showing that the store link was clicked, even if neither link then
			// opens.
			sharedPref.edit().putInt("rate_google_play_link_cliked", 1).apply();
		}

		AnalyticsEvents.logAppRate(activity, source);

		final String pkg = activity.getPackageName();
		final Uri marketUri = Uri.parse("market://details?id=" + pkg);
		final Uri webUri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkg);

		// Fall back to the web store page when no market app handles the link
		if (!tryOpenUri(activity, marketUri))
		{
			tryOpenUri(activity, webUri);
		}
	}

	/**
	 * Returns false instead of throwing when no app handles the link or the launch is not
	 * permitted, which lets openStore try its fallback.
	 */
	public static boolean tryOpenUri(Activity activity, Uri uri)
	{
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try
		{
			activity.startActivity(intent);
			return true;
		}
		catch (ActivityNotFoundException | SecurityException err)
		{
			return false;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();

		if (getActivity() != null)
		{
			// Large screens get a dialog 40% of the screen width, others 93%. It is applied in
			// onStart, once the dialog window exists.
			if (getActivity().getResources().getBoolean(R.bool.screen_is_large))
			{
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.40F));
			}
			else
			{
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(.93F));
			}
		}
	}

}
