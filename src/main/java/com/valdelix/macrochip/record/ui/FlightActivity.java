/*
 * Shows saved flight records in a full-screen list and lets the user delete them one at a time.
 * onCreate opens the FlightDao, then initView loads every record into a list that the activity and
 * its adapter share, and initListener wires the back button and item clicks. Deleting from the
 * dialog removes the row from the database and from that shared list, then refreshes the adapter.
 */
package com.valdelix.macrochip.record.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelix.macrochip.R;
import com.valdelix.macrochip.record.dao.FlightDao;
import com.valdelix.macrochip.record.model.FlightBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FlightActivity extends Activity {

    private List<FlightBean> data;

    private ImageView backIv;
    private ListView contentLv;

    private FlightDao flightDao;
    private MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_flight_record);
        // The DAO must exist before initView, which queries it.
        flightDao = new FlightDao(this);

        initView();

        initListener();

    }

    private void initView() {
        backIv = (ImageView) findViewById(R.id.back_tv);
        contentLv = (ListView) findViewById(R.id.content_lv);

        // This same list object is handed to the adapter, so later removals here show up in it.
        data = flightDao.getAll();

        myAdapter = new MyAdapter(this, data);
        contentLv.setAdapter(myAdapter);

    }

    private void initListener() {

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlightActivity.this.finish();
            }
        });

        contentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(FlightActivity.this);
                // The dialog offers a single option, so which is always 0 and is not checked.
                final String[] items = new String[]{getString(R.string.redord_delete)};

                builder.setItems(items, new DialogInterface.OnClickListener() { //设置Item点击事件
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FlightBean flightBean = data.get(position);
                        if (flightBean != null) {
                            // The row is deleted from the database first, then from the in-memory
                            // list; notifyDataSetChanged redraws the list without re-querying.
                            flightDao.delete(flightBean);
                            data.remove(flightBean);
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                // Back presses and taps outside close the dialog without deleting anything.
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });

    }

    /**
     * Adapter over the list given to it; it keeps the reference rather than copying, so changes
     * made by the activity change what it shows.
     */
    private class MyAdapter extends BaseAdapter {

        private List<FlightBean> data;

        private LayoutInflater mInflater;

        public MyAdapter(Context context, List<FlightBean> data) {
            this.data = data;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the id passed to item clicks is not used to find records.
            return 0;
        }

        private String dateTransition(long millisecond) {
            // The pattern puts the date and the hour:minute on separate lines; a new formatter is
            // made on each call and uses the default time zone.
            SimpleDateFormat sdfTodayDate = new SimpleDateFormat("yyyy/MM/dd\nHH:mm");
            return sdfTodayDate.format(new Date(millisecond));
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are inflated once and reused; the ViewHolder in the view's tag saves
            // repeated findViewById lookups on recycled rows.
            if (view == null) {
                holder = new ViewHolder();
                view = mInflater.inflate(R.layout.item_flight, null);

                holder.dateTv = (TextView) view.findViewById(R.id.date_tv);
                holder.distanceTv = (TextView) view.findViewById(R.id.distance_tv);
                holder.speedTv = (TextView) view.findViewById(R.id.speed_tv);
                holder.altitudeTv = (TextView) view.findViewById(R.id.altitude_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            FlightBean flightBean = data.get(position);

            holder.dateTv.setText(dateTransition(flightBean.getDate()));
            // Values are shown as raw numbers with fixed metre and metre-per-second units
            // appended.
            holder.distanceTv.setText(flightBean.getDistance()+"m");
            holder.speedTv.setText(flightBean.getSpeed()+"m/s");
            holder.altitudeTv.setText(flightBean.getAltitude()+"m");

            return view;
        }
    }

    private final class ViewHolder {
        private TextView dateTv;
        private TextView distanceTv;
        private TextView speedTv;
        private TextView altitudeTv;
    }
}
