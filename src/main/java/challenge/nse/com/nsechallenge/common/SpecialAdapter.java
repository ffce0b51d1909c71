package challenge.nse.com.nsechallenge.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

public class SpecialAdapter extends SimpleAdapter {
    public SpecialAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Only position 1, the second row, is painted blue. Other rows, a recycled second row
        // among them, get no background.
        if(position==1)
            view.setBackgroundColor(Color.BLUE);
        else
            view.setBackground(null);
        return view;
    }
}
