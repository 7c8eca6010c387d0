/*
 * Binds a list of tutorials to rows that each show one title and open the tutorial when tapped.
 * The list view asks the adapter for the count and for each row's view, and getView fills a row
 * from the tutorial at that position. Rows are reused through a holder stored in the view's tag,
 * and the title text follows the shared LangUtils.langCode.
 */
package io.zalvilix.pro.swarchakra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.zalvilix.pro.swarchakra.R;
import io.zalvilix.pro.swarchakra.entity.core.TuteLangPack;
import io.zalvilix.pro.swarchakra.entity.core.Tutorial;
import io.zalvilix.pro.swarchakra.model.TutorialModel;
import io.zalvilix.pro.swarchakra.util.LangUtils;

import java.util.ArrayList;

/**
 * An implementation of base adapter to load the brief introduction
 * content to tutorial tile.
 */

public class BriefTuteListBaseAdapter extends BaseAdapter {

    /**
     * Held by reference, so getCount and getItem reflect the caller's list as it currently stands.
     */
    private ArrayList<Tutorial> tuteList;
    Context context;
    LayoutInflater inflater;

    @Override
    public int getCount() {
        return tuteList.size();
    }

    @Override
    public Object getItem(int position) {
        return tuteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public BriefTuteListBaseAdapter(Context context,
                                    ArrayList<Tutorial> tuteList) {
        this.tuteList = tuteList;
        this.context = context;
        // Built once from the constructor's context and reused for every row inflated in getView.
        inflater = LayoutInflater.from(this.context);
    }

    /*
        This view holder pattern recycles the loaded content
    within each view along the scroll of the list rather than "create and load" from scratch.
     */
    @Override
    public View getView(int position,
                        View convertView,
                        ViewGroup parent) {

        MyViewHolder mViewHolder;

        if (convertView == null) {
            // attachToRoot is false because the list attaches the returned row itself; parent is
            // passed only so the layout params are resolved.
            convertView = inflater.inflate(R.layout.tippiepro_tute_brief_list_item,
                    parent,
                    false);

            mViewHolder = new MyViewHolder(convertView);
            // Keeping the holder in the tag lets a recycled row skip the findViewById lookup.
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (MyViewHolder) convertView.getTag();
        }

        final Tutorial tutorial = tuteList.get(position);

        // The pack is chosen by the language code read at bind time, so rows bound after a
        // language switch show the new title.
        TuteLangPack langPack = tutorial.getSingleLangPack(LangUtils.langCode);

        mViewHolder.title.setText(langPack.getTitle());

        /*
            Load complete tutorial view
         */
        mViewHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is set again on every bind and captures this position's tutorial,
                // so a recycled row opens the tutorial it now shows.
                TutorialModel.launchTutorial(tutorial,
                        LangUtils.langCode,
                        true,
                        v.getContext());
            }
        });

        return convertView;
    }

    private class MyViewHolder {
        TextView title;
        public MyViewHolder(View item) {
            title = (TextView) item.findViewById(R.id.tuteName);
        }
    }
}
