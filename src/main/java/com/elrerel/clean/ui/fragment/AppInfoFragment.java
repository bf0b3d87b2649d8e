/*
 * Shows the installed apps in a list, opens a details dialog for a tapped app, and can uninstall
 * it. AppsAdapter does the loading and sorting: onResume passes it a sort code derived from the
 * fragment's argument, onPause and onDestroyView forward to it, and when entries finish loading
 * the spinner cross-fades to the list. Choosing uninstall stores the package in pendingPackage,
 * reports a statistic and starts the system uninstaller for a result; onActivityResult then
 * updates the app whitelist for that package according to the outcome.
 */
package com.elrerel.clean.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrerel.clean.core.mod.tracker.AppManager;
import com.elrerel.clean.core.mod.tracker.AppWhitelist;
import com.elrerel.clean.event.AppUninstalledEvent;
import com.elrerel.clean.ui.adapter.AppsAdapter;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.AdUtils;
import com.elrerel.utils.log.Logger;
import com.elrerel.utils.stats.StatisticManager;

import org.greenrobot.eventbus.EventBus;

public class AppInfoFragment extends Fragment {

    /**
     * The request code that onActivityResult matches to recognize the uninstall result.
     */
    public static int uninstallRequestCode = 1;

    /**
     * sortMode is stored in the arguments so it survives the fragment being recreated; onCreate
     * reads it back.
     */
    public static AppInfoFragment newInstance(int sortMode) {
        AppInfoFragment fragment = new AppInfoFragment();
        Bundle args = new Bundle();
        args.putInt("sort_mode", sortMode);
        fragment.setArguments(args);
        return fragment;
    }


    private AppsAdapter adapter;
    private AppManager appDataManager;
    private RecyclerView recyclerView;
    /**
     * The package chosen for uninstall, kept across the round trip to the system uninstaller so
     * onActivityResult knows which package the result is for.
     */
    private String pendingPackage;
    private int sortMode;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appDataManager = AppManager.getInstance(getActivity().getApplication());
        if (getArguments() != null) {
            // 3 is used when the argument is missing; when there are no arguments at all, sortMode
            // stays 0, which uninstallPackage maps to frequency and onResume maps to name.
            sortMode = getArguments().getInt("sort_mode", 3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        long start = System.currentTimeMillis();
        View view = inflater.inflate(R.layout.f_app_info, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 60 dp of space below the last item only, giving the final row room at the
                // end of the list; every other item gets 0.
                outRect.bottom = parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 ? AdUtils.dpToPx(getContext(), 60f) : 0;
            }
        });
        // The adapter field outlives a view rebuild while this fragment instance lives, so the
        // same adapter is attached again rather than recreated.
        if (adapter == null) {
            adapter = new AppsAdapter(appDataManager, getContext(), 2);
        }
        recyclerView.setAdapter(adapter);
        // The list starts hidden; the loaded-entries callback fades it in and fades the progress
        // bar out.
        recyclerView.setVisibility(View.GONE);
        adapter.setOnEntriesLoadedListener(new AppsAdapter.OnEntriesLoadedListener() {
            @Override
            public void onEntriesLoaded() {
                // progressBar is assigned further down in onCreateView, and this callback reads
                // the field only when it runs, so the assignment must happen before the entries
                // finish loading.
                crossFadeViews(progressBar, recyclerView, true, true);
                EventBus.getDefault().post(new AppUninstalledEvent());
            }
        });
        adapter.setOnAppClickListener(new AppsAdapter.OnAppClickListener() {
            @Override
            public void onAppClick(AppManager.AppEntry entry) {
                // Skips the dialog when the fragment is detached or its activity is finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    AlertDialog dialog = createInfoDialog(entry);
                    dialog.show();
                }
            }
        });
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        Logger.log("xxx", "AIFragment onCreateView -- thread current id" + Thread.currentThread().getName() + " cost = " + (System.currentTimeMillis() - start));
        return view;
    }

    /**
     * Builds, but does not show, a dialog with the app's icon, name, version, size, date and
     * package name, plus uninstall and cancel buttons.
     */
    private AlertDialog createInfoDialog(final AppManager.AppEntry entry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.d_app_info, null);
        ((ImageView) rootView.findViewById(R.id.app_icon)).setImageDrawable(entry.icon);
        ((TextView) rootView.findViewById(R.id.app_name)).setText(entry.name);
        TextView version = (TextView) rootView.findViewById(R.id.app_version);
        try {
            // The version comes from the PackageManager; if the package is no longer found, the
            // version row is hidden instead.
            version.setText(getActivity().getPackageManager().getPackageInfo(entry.appInfo.packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            rootView.findViewById(R.id.version_container).setVisibility(View.INVISIBLE);
        }
        ((TextView) rootView.findViewById(R.id.app_size))
                .setText(getResources().getString(R.string.app_mgr_dialog_app_size) + entry.size);
        ((TextView) rootView.findViewById(R.id.app_date))
                .setText(getResources().getString(R.string.app_mgr_dialog_app_date) + entry.date);
        ((TextView) rootView.findViewById(R.id.app_package))
                .setText(getResources().getString(R.string.app_mgr_dialog_app_package) + entry.appInfo.packageName);
        builder.setView(rootView);
        builder.setPositiveButton(R.string.btn_uninstall, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The package is stored before the uninstaller starts, because the result arrives
                // later in onActivityResult, which has no other way to know the package.
                pendingPackage = entry.appInfo.packageName;
                uninstallPackage(entry.appInfo.packageName);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        return builder.create();
    }

    public void uninstallPackage(String pkg) {
        // Maps the sort mode to a tab name for the statistic: 3 is name, 2 size, 1 date and
        // anything else frequency; for example, sortMode 4 reports "app_info_dialog" followed by
        // the frequency tab string.
        int sort = R.string.app_mgr_tab_name;
        switch (sortMode) {
            case 3:
                sort = R.string.app_mgr_tab_name;
                break;
            case 2:
                sort = R.string.app_mgr_tab_size;
                break;
            case 1:
                sort = R.string.app_mgr_tab_date;
                break;
            default:
                sort = R.string.app_mgr_tab_frequency;
                break;
        }
        StatisticManager.reportUninstall("app_info_dialog" + getString(sort));

        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        intent.setData(Uri.parse("package:" + pkg));
        // EXTRA_RETURN_RESULT asks the system uninstaller to report the outcome back through
        // onActivityResult.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(intent, uninstallRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the package is deleted from the whitelist, and on RESULT_CANCELED or
        // RESULT_FIRST_USER it is removed instead; any other result code changes nothing.
        if (requestCode == uninstallRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // Update whitelist.
                AppWhitelist.getInstance(getContext()).deletePackage(pendingPackage);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Update whitelist.
                AppWhitelist.getInstance(getContext()).removePackage(pendingPackage);
            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                // Update whitelist.
                AppWhitelist.getInstance(getContext()).removePackage(pendingPackage);
            }
        }
    }

    /**
     * Hides fromView and shows toView when reveal is true, or the reverse when it is false;
     * animate chooses between fades and an immediate switch.
     */
    private void crossFadeViews(View fromView, View toView, boolean reveal,
                                boolean animate) {
        setViewVisibility(fromView, !reveal, animate);
        setViewVisibility(toView, reveal, animate);
    }

    private void setViewVisibility(final View view, boolean visible,
                                   boolean animate) {
        // A fading-in view is made visible before its animation starts, while a fading-out view
        // stays visible until its animation ends and the listener sets it INVISIBLE, because
        // hiding it first would hide the fade itself.
        if (animate) {
            Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                    visible ? android.R.anim.fade_in : android.R.anim.fade_out);
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                anim.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationEnd(Animation animation) {
                        view.setVisibility(View.INVISIBLE);
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
            view.startAnimation(anim);
        } else {
            // Any running fade is cleared before the visibility is set directly.
            view.clearAnimation();
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        long start = System.currentTimeMillis();
        int sort = 3;
        // Tab sort modes are the adapter's codes: 1 date, 2 size, 4 launch count, and anything
        // else, including 3, name.
        switch (sortMode) {
            case 1:
                sort = 1;
                break;
            case 2:
                sort = 2;
                break;
            case 4:
                sort = 4;
                break;
        }
        // adapter is created only in onCreateView, so this call depends on onResume coming after
        // it, as the fragment lifecycle ensures.
        adapter.onResume(sort);
        Logger.log("xxx", "AIFragment onResume -- thread current id" + Thread.currentThread().getName() + " cost = " + (System.currentTimeMillis() - start));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.onPause();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            // The adapter field is kept after release, and onCreateView reuses this same instance
            // if the view is rebuilt.
            adapter.release();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
