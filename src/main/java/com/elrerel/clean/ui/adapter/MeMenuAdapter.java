/*
 * Builds a fixed settings-style menu from string and mipmap resources and gives each row a click
 * action chosen by its position. The constructor fills two parallel lists, titles and icons, and
 * puts a rate-us entry first unless the device's country code equals "ID" (case-insensitive), so
 * the menu has three or four rows. onBindViewHolder repeats the same country check to pick which
 * position-to-action table to use. A row's label and its action only match while both checks see
 * the same country code. refresh only asks the RecyclerView to rebind every row.
 */
package com.elrerel.clean.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.clean.config.CountryCodeUtils;
import com.elrerel.clean.ui.act.PIActivity;
import com.elrerel.clean.ui.act.SActivity;
import com.elrerel.clean.ui.dialog.RateUsManager;
import com.elrerel.cleaner.booster.security.memory.free.R;
import com.elrerel.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class MeMenuAdapter extends RecyclerView.Adapter {

    /**
     * titles and icons are parallel: the title and the icon at a given position belong to the same
     * row. Any new entry must be added to both lists at the same position.
     */
    private List<String> titles;
    private List<Integer> icons;

    /**
     * Holds one view type per row, and every entry is 1. Its size is the item count, so it must
     * have exactly one entry per title.
     */
    private List<Integer> itemTypes = new ArrayList<>();

    public MeMenuAdapter(Context ct) {
        titles = new ArrayList<>();
        icons = new ArrayList<>();
        // The rate-us entry is added first, so it takes position 0 and pushes the other rows down
        // by one. For example, privacy is at 1 outside "ID" and at 0 inside it.
        if(!CountryCodeUtils.getCountryCode(ct).equalsIgnoreCase("ID")) {
            titles.add(ct.getResources().getString(R.string.settings_rate_us));
            icons.add(R.mipmap.ic_rateus);
        }
        titles.add(ct.getResources().getString(R.string.settings_privacy));
        titles.add(ct.getResources().getString(R.string.email_us_title));
        titles.add(ct.getResources().getString(R.string.action_settings));

        icons.add(R.mipmap.ic_privacypolicy);
        icons.add(R.mipmap.ic_emailus);
        icons.add(R.mipmap.ic_setting);

        // Runs after titles is complete, so the item count always equals the number of titles.
        for (String title : titles) {
            itemTypes.add(1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same layout is inflated for every row, whatever viewType is passed.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_sum, parent, false);
        return new MeMenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("MRVAdapter", "onBindViewHolder + " + position);

        if (holder instanceof MeMenuViewHolder) {
            MeMenuViewHolder viewHolder = (MeMenuViewHolder) holder;
            viewHolder.titleView.setText(titles.get(position));
            viewHolder.iconView.setImageResource(icons.get(position));
            // Each branch maps positions to actions in the order the constructor added titles.
            // With "ID" there are three rows: 0 privacy, 1 email, 2 settings. Otherwise there are
            // four: 0 rate us through 3 settings. Listeners are set again on every bind because a
            // recycled holder may have shown another position.
            if(CountryCodeUtils.getCountryCode(holder.itemView.getContext()).equalsIgnoreCase("ID")) {
                switch (position) {
                    case 0:
                        // privacy
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent privacyIntent = new Intent(v.getContext(), PIActivity.class);
                                v.getContext().startActivity(privacyIntent);
                            }
                        });
                        break;
                    case 1:
                        // email us
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Opens a chooser for any app that handles a mailto address. The
                                // chooser title reuses the same string as the menu row.
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto","contact@mail.example", null));
                                v.getContext().startActivity(Intent.createChooser(emailIntent, v.getContext().getResources().getString(R.string.email_us_title)));
                            }
                        });
                        break;
                    case 2:
                        // settings
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent settingIntent = new Intent(v.getContext(), SActivity.class);
                                v.getContext().startActivity(settingIntent);
                            }
                        });
                        break;
                }
            }else {
                switch (position) {
                    case 0:
                        // rate us
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A new RateUsManager is created on each click with the clicked
                                // view's context, and it shows its dialog there.
                                RateUsManager manager = RateUsManager.create(v.getContext());
                                manager.showDialog(v.getContext());
                            }
                        });
                        break;
                    case 1:
                        // privacy
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent privacyIntent = new Intent(v.getContext(), PIActivity.class);
                                v.getContext().startActivity(privacyIntent);
                            }
                        });
                        break;
                    case 2:
                        // email us
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                        "mailto","contact@mail.example", null));
                                v.getContext().startActivity(Intent.createChooser(emailIntent, v.getContext().getResources().getString(R.string.email_us_title)));
                            }
                        });
                        break;
                    case 3:
                        // settings
                        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent settingIntent = new Intent(v.getContext(), SActivity.class);
                                v.getContext().startActivity(settingIntent);
                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1 for every row, matching the single layout inflated in onCreateViewHolder.
        return itemTypes.get(position);
    }

    private class MeMenuViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        ImageView iconView;

        MeMenuViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.me_recycler_view_item);
            iconView = (ImageView) itemView.findViewById(R.id.me_item_icon);
        }
    }

    /**
     * Only triggers a full rebind. The titles and icons built in the constructor are not rebuilt
     * here.
     */
    public void refresh() {
        Logger.log("MRVAdapter", "onResume");
        notifyDataSetChanged();
    }

}
