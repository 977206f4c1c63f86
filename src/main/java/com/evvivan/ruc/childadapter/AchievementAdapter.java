/*
 * Turns a list of achievements into badge cells, each with a thumbnail image and a title. The
 * constructor keeps the caller's list and builds a map from achievement key to badge drawable
 * once. getView then reuses recycled cells through a holder kept in the view's tag, picks the
 * badge by key, and dims badges that have earned no points. For secret achievements it then
 * overrides the image and opacity, and also the title while the badge is unearned. getCount
 * reports 0 for a null list, while getItem and getView expect a non-null list.
 */
package com.evvivan.ruc.childadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvivan.ruc.R;
import com.evvivan.ruc.driverinsight.dbobject.Achievement;

import java.util.ArrayList;
import java.util.HashMap;

public class AchievementAdapter extends BaseAdapter
{
    /**
     * Held by reference as passed in; the adapter never replaces or changes it after construction.
     */
    ArrayList<Achievement> achievements;
    HashMap<String, Integer> badgeIcons;
    private Context context;

    public AchievementAdapter(Context context, ArrayList<Achievement> achievements)
    {
        this.context = context;
        this.achievements = achievements;
        // Must run here because getView reads badgeIcons for every row.
        loadBadgeIcons();
    }

    /**
     * Keys must match Achievement.achievementKey exactly. Only achievements whose key is in this map get a
     * badge image set in getView.
     */
    private void loadBadgeIcons()
    {
        badgeIcons = new HashMap<String, Integer>();
        badgeIcons.put("achievement.i.could.walk", R.drawable.ic_badges_walked_thumb);
        badgeIcons.put("achievement.perfection", R.drawable.ic_badges_perfection_thumb);
        badgeIcons.put("achievement.rolling.stone", R.drawable.ic_badges_rolling_stone_thumb);
        badgeIcons.put("achievement.sunday.driver", R.drawable.ic_badges_sundaydriver_thumb);
        badgeIcons.put("achievement.glutton.punishment", R.drawable.ic_badges_glutton_thumb);
        badgeIcons.put("achievement.need.some.coffie", R.drawable.ic_badges_needcoffee_thumb);
        badgeIcons.put("achievement.are.we.there.yet", R.drawable.ic_badges_arewethereyet_thumb);
        badgeIcons.put("achievement.1k.club", R.drawable.ic_badges_1kclub_thumb);
        badgeIcons.put("achievement.driving.instructor", R.drawable.ic_badges_drivinginstructor_thumb);
        badgeIcons.put("achievement.smooth.driver", R.drawable.ic_badges_smooth_driver_thumb);
        badgeIcons.put("achievement.nothing.but.net", R.drawable.ic_badges_nbnet_thumb);
        badgeIcons.put("achievement.parking.good.score", R.drawable.ic_badges_parkingscore_thumb);
        badgeIcons.put("achievement.completionist", R.drawable.ic_badges_completionist_thumb);
        badgeIcons.put("achievement.silver.completionist", R.drawable.ic_badges_silvercomplst_thumb);
        badgeIcons.put("achievement.gold.completionist", R.drawable.ic_badges_goldcompletionst_thumb);
        badgeIcons.put("achievement.top.dog", R.drawable.ic_badges_topdog_thumb);
        badgeIcons.put("achievement.pumpkin", R.drawable.ic_badges_pumpkin_thumb);
        badgeIcons.put("achievement.start.engines", R.drawable.ic_badges_starturengine_thumb);
        badgeIcons.put("achievement.look.i.am.safe", R.drawable.ic_badges_safe1_thumb);
        badgeIcons.put("achievement.look.i.am.safe.2", R.drawable.ic_badges_safe2_thumb);

        badgeIcons.put("achievement.overachiever", R.drawable.ic_badges_overachiever_thumb);
        badgeIcons.put("achievement.just.faqs", R.drawable.ic_badges_faqs_thumb);
        badgeIcons.put("achievement.feedback.gift", R.drawable.ic_badges_feedbackisagift_thumb);
        badgeIcons.put("achievement.all.in.the.family", R.drawable.ic_badges_allinthefamily_thumb);
        badgeIcons.put("achievement.long.in.the.tooth", R.drawable.ic_badges_longintooth_thumb);
        badgeIcons.put("achievement.aced.it", R.drawable.ic_badges_acedit_thumb);
        badgeIcons.put("achievement.slow.and.steady", R.drawable.ic_badges_slowandsteady_thumb);

    }

    @Override
    public int getCount()
    {
        return achievements == null ? 0 : achievements.size();
    }

    @Override
    public Achievement getItem(int position)
    {
        return achievements.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        AchievementViewHolder holder = null;
        // A null convertView means no recycled cell is available, so a new one is inflated and its
        // child views are looked up once.
        if (convertView == null)
        {
            holder = new AchievementViewHolder();
            convertView = View.inflate(context, R.layout.achievement_list_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.achievement_image_thumbnail);
            holder.titleText = (TextView) convertView.findViewById(R.id.achievement_image_thumbnail_text);
            // Storing the holder in the tag lets the else branch reuse the looked-up views without
            // calling findViewById again.
            convertView.setTag(holder);
        }
        else
        {
            holder = (AchievementViewHolder) convertView.getTag();
        }
        Achievement achievement = achievements.get(position);
        // Unknown keys clear the image rather than leaving it alone, so a recycled cell never
        // keeps the previous row's badge.
        if (badgeIcons.containsKey(achievement.achievementKey))
        {
            holder.thumbnail.setImageResource(badgeIcons.get(achievement.achievementKey));
        }
        else
        {
            holder.thumbnail.setImageDrawable(null);
        }

        // badges not yet achieved are shown at 25% opacity

        if (achievement.pointsGained == 0)
        {
            holder.thumbnail.setAlpha(0.25f);
        }
        else
        {
            // Reset to full opacity so a recycled cell that was dimmed for an unearned badge does
            // not stay dimmed.
            holder.thumbnail.setAlpha(1.0f);
        }

        holder.titleText.setText(achievement.achievementName);

        // Runs after the normal setup so its image, title and opacity replace what was set above.
        // For example, a secret achievement with pointsGained 0 ends up with the locked icon, the
        // title Secret Achievement, and alpha 1.0 instead of 0.25.
        if (achievement.secret)
        {
            if (achievement.pointsGained > 0)
            {
                // The key must be in badgeIcons here, because the map value is unboxed to an int
                // for setImageResource.
                holder.thumbnail.setImageResource(badgeIcons.get(achievement.achievementKey));
            }
            else
            {
                holder.thumbnail.setImageResource(R.drawable.ic_badges_locked_thumb);
                holder.titleText.setText("Secret Achievement");

            }

            holder.thumbnail.setAlpha(1.0f);
        }

        return convertView;
    }

    /**
     * Caches the two child views of one inflated cell; one instance lives in each cell's tag.
     */
    static class AchievementViewHolder
    {
        ImageView thumbnail;
        TextView titleText;
    }
}
