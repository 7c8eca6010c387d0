/*
 * Adapts parallel lists of user names, scores, ranks and user ids into leaderboard rows, reusing
 * each inflated row through a ViewHolder tag. The username list is the one handed to ArrayAdapter,
 * so it sets the row count, and the other lists must hold at least as many entries for the same
 * positions. The row whose user id matches the given userid is tinted green, and every other row
 * is reset to transparent.
 */
package com.lanrizo;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomLeaderboardList extends ArrayAdapter<String>{
    ArrayList username;
    ArrayList cpm;
    ArrayList rank;
    ArrayList userIdList;
    Context context;
    int layoutResId;
    String userid;
    /**
     * All lists are kept by reference, so the caller's later changes to them show on the next
     * getView call.
     */
    public CustomLeaderboardList(Context context, int textViewResourceId, ArrayList username, ArrayList cpm,ArrayList rank,ArrayList userIdList,String userid) {
        super(context, textViewResourceId, username);
		this.context = context;
        this.layoutResId = textViewResourceId;
        this.username = username;
        this.cpm = cpm;
        this.rank=rank;
        this.userIdList=userIdList;
        this.userid=userid;
    }
	static class ViewHolder {
        public TextView txt_header_rank;
		public TextView txt_header_username;
		public TextView txt_header_score;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		 
		 
		// Inflation and the three findViewById lookups happen only for a new row; recycled rows
		// reuse the holder stored in the view tag.
		if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(this.layoutResId, parent, false);
                    
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.txt_header_rank = (TextView) view.findViewById(R.id.txt);
			
            viewHolder.txt_header_username = (TextView) view.findViewById(R.id.txtUname);
			
            viewHolder.txt_header_score = (TextView) view.findViewById(R.id.txtScore);
            view.setTag(viewHolder);
            
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        	// The holder fields and the txtRank, txtUname and txtScore views below point at the
        	// same TextViews, so the header strings set here are overwritten by the row values at
        	// the end.
        	holder.txt_header_rank.setText(context.getResources().getString(R.string.rank));
        	holder.txt_header_username.setText(context.getResources().getString(R.string.screen_name));
        	holder.txt_header_score.setText(context.getResources().getString(R.string.score));
        // The id is compared as a string, so a Long 42 in the list matches the userid "42".
        if(userIdList.get(position).toString().equals(userid)){
        	// A recycled row keeps its old background, so both branches must set a color.
        	view.setBackgroundColor(Color.rgb(159, 223, 188));
        }else{
        	view.setBackgroundColor(Color.TRANSPARENT);
        }
        TextView txtRank= (TextView) view.findViewById(R.id.txt);
        TextView txtUname= (TextView) view.findViewById(R.id.txtUname);
        TextView txtScore= (TextView) view.findViewById(R.id.txtScore);
        String uName;
        // A name that is empty, or the literal text "null" (which is what toString gives for a
        // value stored as that string), is shown as the localized unknown-player label.
        if(username.get(position).toString().equals("null") || username.get(position).toString().equals("")){
        	uName= getContext().getString(R.string.unknown_player);
        }else{
        	uName= username.get(position).toString();
        }
        txtRank.setText(rank.get(position).toString());
        txtUname.setText(uName);
        txtScore.setText(cpm.get(position).toString());
        return view;
	}
}
