/*
 * Shows BaseEntity items as a checklist in a ListView, where each row's checkbox both mirrors and
 * updates the entity's used flag. Rows are recycled through a TransactionViewHolder, and each bind
 * sets fresh listeners and the checked state from isUsed.
 */
package adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.lorredex.citybankpush.R;
import com.lorredex.core.widget.TextView;

import java.util.List;

import app.model.BaseEntity;

public class TransactionAdapter extends ArrayAdapter<BaseEntity>{

	public static class TransactionViewHolder {

		public TextView title=null;
		public CheckBox check_box=null;
		public RelativeLayout main_layout=null;
	}


	public TransactionAdapter(Context context, int textViewResourceId, List<BaseEntity> objects) {
		super(context, textViewResourceId, objects);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseEntity item = getItem(position);
        TransactionViewHolder holder = null;
        // getItemViewType is not overridden, so ArrayAdapter's default of 0 sends every row into
        // the case 0 branch.
        int type = getItemViewType(position);
		switch (type) {
		case 0:
			if (convertView == null) {
                holder=new TransactionViewHolder();
				LayoutInflater inflater=(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.transaction_item, null);
				holder.title=(TextView)convertView.findViewById(R.id.title);
                holder.check_box=(CheckBox)convertView.findViewById(R.id.checkBox);
                holder.main_layout=(RelativeLayout)convertView.findViewById(R.id.item_main_layout);


				convertView.setTag(holder);
			}else{
                holder=(TransactionViewHolder)convertView.getTag();
            }


            final TransactionViewHolder fixedHolder = holder;
                holder.check_box.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The CheckBox has already toggled itself when this listener runs, so its
                        // new state is copied into the entity.
                        if (fixedHolder.check_box.isChecked()) {
                            item.setUsed(true);
                        } else {
                            item.setUsed(false);
                        }

                }
			});
                holder.main_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // callOnClick runs the listener without toggling, so a row tap flips
                            // the box first; below API 15 a row tap does nothing.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                fixedHolder.check_box.setChecked(!fixedHolder.check_box.isChecked());
                                fixedHolder.check_box.callOnClick();
                            }
                    }
                });


			holder.title.setText(item.getTitle());

            // The checked state comes from isUsed on every bind, so a recycled row never keeps the
            // previous entity's tick.
            if(item.isUsed()){
            holder.check_box.setChecked(true);

            }else{
                holder.check_box.setChecked(false);

            }

            break;
		}

		return convertView;
	}

}
