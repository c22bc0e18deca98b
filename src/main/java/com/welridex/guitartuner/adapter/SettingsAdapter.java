/*
 * Builds the rows of the settings list. A switch maps each position to a fixed menu entry, takes
 * its title from string resources and reads its value from AppSettings or CacheManager when the
 * row is drawn. getCount decides whether the ninth, ad-driven row exists, and getView fills that
 * row only when the count allowed position 8. Recycled rows are reset first and then adjusted per
 * case, so any new case must set every visibility it changes away from that reset state.
 */
package com.welridex.guitartuner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.log.util.LogUtil;
import com.tuner.app.settings.AppSettings;
import com.e.b.music.NoteNames;
import com.welridex.guitartuner.R;

import tech.welridex.tsbe.provider.model.ad.QuerySettingMenuAdResponseDTO;
import app.cache.AppFlags;
import app.cache.CacheManager;

import org.welridex.util.UuidUtils;

/**
 * SettingsAdapter
 * <p>
 * Populates the settings list with menu items such as microphone sensitivity,
 * calibration, tuning, solfege, tuning mode, help, feedback, about, and ad.
 * Uses ViewHolder pattern for efficient view recycling.
 * <p>
 */
public class SettingsAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Kept for every resource lookup in getView: titles, colours and string arrays are all read
     * through it.
     */
    private Context context;

    public static int[] menuIds = {0, 1, 2, 3, 5, 6, 10, 8, 9};

    public SettingsAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // There are nine rows only when a cached ad setting exists and its result is the string
        // "0". A null setting, any other result, or an exception while reading it gives eight, so
        // position 8, the ad row, is never requested.
        try {
            if (CacheManager.getInstance().getAdSetting() != null &&
                    "0".equals(CacheManager.getInstance().getAdSetting().result)) {
                return 9;
            } else {
                return 8;
            }
        } catch (Exception e) {
            LogUtil.error(UuidUtils.stackTraceToString(e));
            return 8;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup group) {
        SettingsViewHolder holder;
        // Inflates cell1 only when the list has no row to recycle, and tags it with a holder so
        // later calls skip the view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.cell1, null);
            holder = new SettingsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SettingsViewHolder) convertView.getTag();
        }

        // Resets the shared row state before the switch. The help, feedback, about and ad rows
        // hide the value view, and two rows may show the notice, so a recycled row would otherwise
        // keep those settings when it is reused for another position.
        holder.noticeView.setVisibility(View.GONE);
        holder.valueView.setVisibility(View.VISIBLE);
        holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.item_text2));
        holder.valueView.setTextColor(context.getResources().getColorStateList(R.color.item_text2));

        switch (index) {
            case 0:
                holder.titleView.setText(context.getResources().getString(R.string.micsen));
                // The stored sensitivity is shown one higher, so a stored 0 displays as "1".
                holder.valueView.setText("" + (AppSettings.micSensitivity + 1));
                break;
            case 1:
                holder.titleView.setText(context.getResources().getString(R.string.calibrate));
                holder.valueView.setText(NoteNames.formatValue(AppSettings.referenceFrequency));
                break;
            case 2:
                holder.titleView.setText(context.getResources().getString(R.string.guitarstr));
                holder.valueView.setText(AppSettings.getTuning().n);
                break;
            case 3:
                holder.titleView.setText(context.getResources().getString(R.string.ymxs));
                try {
                    String[] items = context.getResources().getStringArray(R.array.solmiArray);
                    // AppSettings.noteNameSystem indexes the same solmiArray that SolmiAdapter
                    // lists. An out-of-range value is swallowed and leaves the value text as it was.
                    holder.valueView.setText(items[AppSettings.noteNameSystem]);
                } catch (Exception e) {
                    // Fail silently on missing resources
                }
                break;
            case 4:
                holder.titleView.setText(context.getResources().getString(R.string.tuningMode));
                try {
                    String[] items = context.getResources().getStringArray(R.array.tuningModeList);
                    // The cached tuning mode indexes tuningModeList, the same array
                    // TuningModeAdapter lists. An index outside the array is logged, and the value
                    // text is left unchanged.
                    int mode = CacheManager.getInstance().getTuningMode();
                    holder.valueView.setText(items[mode]);
                } catch (Exception e) {
                    LogUtil.error(UuidUtils.stackTraceToString(e));
                }
                break;
            case 5:
                holder.titleView.setText(context.getResources().getString(R.string.helpstr));
                holder.valueView.setVisibility(View.INVISIBLE);
                break;
            case 6:
                holder.titleView.setText(context.getResources().getString(R.string.settingFeedback));
                holder.valueView.setVisibility(View.INVISIBLE);
                // The notice icon on the feedback row appears only while a feedback reply is unread.
                if (AppFlags.hasUnreadFeedback) {
                    holder.noticeView.setVisibility(View.VISIBLE);
                } else {
                    holder.noticeView.setVisibility(View.GONE);
                }
                break;
            case 7:
                holder.titleView.setText(context.getResources().getString(R.string.aboutstr));
                holder.valueView.setVisibility(View.INVISIBLE);
                break;
            case 8:
                try {
                    // A null ad setting throws here. The exception is logged, and the title keeps
                    // whatever text the row already had.
                    holder.titleView.setText(CacheManager.getInstance().getAdSetting().title);
                } catch (Exception e) {
                    LogUtil.error(UuidUtils.stackTraceToString(e));
                }
                QuerySettingMenuAdResponseDTO adInfo = CacheManager.getInstance().getAdSetting();
                // The notice shows only when the ad setting has a non-empty adId that differs from
                // the id of the ad already seen. Equal ids, an empty adId or no ad setting hide it.
                if (adInfo != null && !TextUtils.isEmpty(adInfo.adId)) {
                    String adId = adInfo.adId;
                    String seenAdId = CacheManager.getInstance().getSeenAdId();
                    if (adId.equals(seenAdId)) {
                        holder.noticeView.setVisibility(View.GONE);
                    } else {
                        holder.noticeView.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.noticeView.setVisibility(View.GONE);
                }
                holder.valueView.setVisibility(View.INVISIBLE);
                break;
        }
        return convertView;
    }

    /**
     * Holds the three cell1 views, found once per inflated row. getView reads the holder back from
     * the row's tag.
     */
    static class SettingsViewHolder {
        TextView titleView;
        TextView valueView;
        ImageView noticeView;

        public SettingsViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.textView1);
            valueView = (TextView) view.findViewById(R.id.textView2);
            noticeView = (ImageView) view.findViewById(R.id.cellUnreadNoticeImageView);
        }
    }
}
