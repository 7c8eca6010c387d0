/*
 * Builds chart data from static state: the user's speed bars per keyboard level, a benchmark speed
 * line and the x-axis labels. doHouseKeeping must run first, since it sets the context and
 * Database the other methods read. The static count is the shared axis length: getBarDataSet may
 * raise it to fit the bars, getLineDataSet2 drops benchmark points beyond it and getXAxisValues
 * emits one label per position up to it, so calling getBarDataSet first keeps all three in step.
 */
package com.lanrizo;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class showSessionFeedback {
	
	public static int count;
	public static int delta;
	public static int intervalSize;

	private static Context context;
	
	private static Database db;

	/**
	 * delta is reset here and is only added to count for a log line.
	 */
	public static void doHouseKeeping(Context c){
		 context=c;
		 db = new Database(context);
		 delta = 0;
		 
	}
	
	/**
	 * Integer division, so count 50 gives 10 and count 4 gives 0; getXAxisValues calls this after
	 * building the labels.
	 */
	private static int setIntervalSize(){
		
		intervalSize = count/5;
		
		return intervalSize;
	}
	
	public static BarData getBarDataSet(int k_id, int[] levels){
		
		BarData d = new BarData();
		
		int [] colorArray = {R.color.primary_color_accent_transparency,R.color.primary_color_accent_transparency, R.color.primary_color_accent_transparency, R.color.primary_color_accent_transparency, R.color.primary_color_accent_transparency};
		

		ArrayList<BarEntry> valueSet1 = new ArrayList<BarEntry>();
		
		BarEntry v1e1 = null;
		
		ContentValues kbname = db.getKeyboardDetails(k_id);
		
		if(levels.length > 0){
		
			for(int i = 0; i < levels.length; i++){
		
				// Each level's map holds x position to speed value; the keys go through a TreeSet
				// so bars are added in ascending x order.
				HashMap<Integer, Integer> me = db.getMySpeedValues(k_id, levels[i]);
							
				Iterator<Integer> keySet = new TreeSet<Integer>(me.keySet()).iterator();
				
				while (keySet.hasNext()) {
					
					int idx = Integer.parseInt(keySet.next().toString());
					
					Log.d("speed", "bar x=" + idx);
					
					v1e1 = new BarEntry(me.get(idx), idx); 
					
					valueSet1.add(v1e1);
				}
				
				//if there are more bar entries than the axis label count, raise the axis label count to the next level
				
				if(valueSet1.size() > count){
					
					// valueSet1 is never cleared between levels, so this is the running total of
					// bars. It is rounded up to a step of 50, 100, 150, 200 or 300: 45 bars with
					// count 30 gives 100 and 200 bars gives 300, while a total at or below count
					// leaves it unchanged.
					int len = valueSet1.size();
					
					if(len < 40)
						count = 50;
					else if(len < 90)
						count = 100;
					else if(len < 140)
						count = 150;
					else if(len < 190)
						count = 200;
					else
						count = 300;
						
					Log.d("chart","Value of count set to:" + count);
				}
				
				
			// The label is the keyboard name, a hyphen, the level and two string resources, so
			// level 2 gives the name followed by "-2" and those strings.
			BarDataSet set1 = new BarDataSet(valueSet1 , kbname.getAsString("keyboard_name") +"-" +levels[i] +" " + context.getResources().getString(R.string.graph_for)+" " + context.getResources().getString(R.string.your_score));
			
			 
			if(i < colorArray.length){
				set1.setColor(Color.parseColor("#CC4DB6AC"));
			}
			else{
				set1.setColor(Color.parseColor("#CC4DB6AC"));
			}
			
			// Bar values are not printed on the chart, and each set is plotted against the left
			// axis.
			set1.setDrawValues(false);
		
			d.addDataSet(set1);
		
			set1.setAxisDependency(YAxis.AxisDependency.LEFT);
			
			}//end of for loop
		
		}
		
		return d;
		
	}
	
	public static LineData getLineDataSet2(){
		
		HashMap<Integer, Integer> benchmark = db.getBenchmarkValues(1);
		
		ArrayList<Entry> valueSet2 = new ArrayList<Entry>();
		
		Iterator<Integer> keySet = new TreeSet<Integer>(benchmark.keySet()).iterator();
		
		Entry v2e1 = null;
		
		// t is only logged; the filter below uses count alone.
		int t = count+delta;
		
		Log.d("chart","Axis size:" + t);
		
		while (keySet.hasNext()) {
			int idx = Integer.parseInt(keySet.next().toString());
			
			// Points past count are dropped so the line ends where the labels end; with count 50 a
			// key of 60 is skipped.
			if(idx <= count ){
			
				v2e1 = new Entry(benchmark.get(idx), idx);
				valueSet2.add(v2e1);
				Log.d("chart","linechart=" + idx);
			}
		}
		
		Log.d("chart","");
		
		LineDataSet dataset2  = new LineDataSet(valueSet2, context.getResources().getString(R.string.graph_benchmark_speed) );
		
		dataset2.setColor(Color.parseColor("#CCF44336"));
		dataset2.setDrawValues(false);
		
		dataset2.setDrawHighlightIndicators(false);
		dataset2.setDrawCircleHole(false);
		// Drawn as a smooth cubic line without point markers, 7 units wide, on the left axis.
		dataset2.setDrawCircles(false);
		
		dataset2.setDrawCubic(true);
		dataset2.setLineWidth(7f);
	    dataset2.setAxisDependency(YAxis.AxisDependency.LEFT);

	    
		LineData d2 = new LineData();
		d2.addDataSet(dataset2);
		
		return d2;
	}
	
	public static ArrayList<String> getXAxisValues(){
		
		ArrayList<String> xAxis = new ArrayList<String>();

		Log.d("chart", "Axis label count:" + count);
		
		// The inclusive bound yields count+1 labels, so count 50 gives "0" to "50" and the last
		// kept benchmark point at x = count still has a label.
		for (int i = 0; i <= count; i++){
			xAxis.add( i+"" );
		}
		setIntervalSize();
		return xAxis;
	}
	
	private float getRandom(float range, float startsfrom) {
		return (float) (Math.random() * range) + startsfrom;
	}
	
}
