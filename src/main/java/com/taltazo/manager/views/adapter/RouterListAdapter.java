/*
 * Binds a list of router configurations to list rows, reusing each row's inflated layout through a
 * view holder stored as the row's tag. Each row shows the router's name, address and user name,
 * hides the selection mark, and picks an icon from the router's token string.
 */
package com.taltazo.manager.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltazo.manager.R;
import com.taltazo.manager.config.RouterConfig2;

import java.util.List;

public class RouterListAdapter extends BaseAdapter {

    private List<RouterConfig2> routers;
	private Context context;
	
	@Override
	public Object getItem(int position) {
		return getRouter(position);
	}

	@Override
	public int getCount() {
		return routers.size();
	}

	public RouterConfig2 getRouter(int position) {
		return routers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        RouterConfig2 router = getRouter(position);

        ViewHolder holder;
        // A null convertView means no recycled row is available. The holder is built once per
        // inflated row and read back from the tag on reuse, which avoids repeated findViewById
        // lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.router_list_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(router.getRouterName());
        holder.ipView.setText(router.getRouterIp());
        holder.userView.setText(router.getUserName());
        // The selection mark is hidden on every bind, so a recycled row cannot keep a visible
        // mark.
        holder.selectView.setVisibility(View.GONE);
        // Token matching is exact and case-sensitive: "openwrt" and "padavan" get their own icons
        // and any other value gets the default one. A null token throws here.
        if(router.getToken().equals("openwrt")){
            holder.iconView.setImageResource(R.drawable.openwrt);
        } else if(router.getToken().equals("padavan")) {
            holder.iconView.setImageResource(R.drawable.padavan);
        } else {
            holder.iconView.setImageResource(R.drawable.defaultrouter);
        }
        return convertView;
    }
	
	public RouterListAdapter(Context context, List<RouterConfig2> routers) {
		this.context = context;
		this.routers = routers;
	}

    static class ViewHolder {
        public TextView nameView;
        public TextView ipView;
        public ImageView iconView;
        public TextView userView;
        public ImageView selectView;

        public ViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.router_name);
            ipView = itemView.findViewById(R.id.router_ip);
            iconView = itemView.findViewById(R.id.c_icon1);
            userView = itemView.findViewById(R.id.router_user);
            selectView = itemView.findViewById(R.id.selectView);
        }
    }
}
