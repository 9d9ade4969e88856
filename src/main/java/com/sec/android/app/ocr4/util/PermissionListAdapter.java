/*
 * Binds a list of permission names to rows that each show the label and icon of the permission
 * group the permission belongs to. Each row is inflated from the layout resource given to the
 * constructor, or a recycled row is reused, and the group is looked up through the PackageManager.
 */
package com.sec.android.app.ocr4.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.ocr4.R;

import java.util.ArrayList;

public class PermissionListAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private final LayoutInflater mInflater;
    private final int mResource;

    /**
     * The resource is the row layout, and it must contain the permission_text TextView and the
     * permission_icon ImageView, because getView casts the found views directly.
     */
    public PermissionListAdapter(Context context, int resource, ArrayList<String> objects) {
        super(context, resource, objects);
        this.mContext = context;
        this.mResource = resource;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both stay null if the lookup fails, so setText and setImageDrawable clear any text and
        // icon left on a recycled row.
        Drawable drawable = null;
        CharSequence title = null;
        if (convertView == null) {
            convertView = this.mInflater.inflate(this.mResource, null);
        }
        String permissionName = getItem(position);
        TextView permTitle = (TextView) convertView.findViewById(R.id.permission_text);
        ImageView permIcon = (ImageView) convertView.findViewById(R.id.permission_icon);
        try {
            PackageManager pm = this.mContext.getPackageManager();
            if (pm == null) {
                return null;
            }
            // Show the label and icon of the group the permission belongs to
            PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(pm.getPermissionInfo(permissionName, 4096).group, 4096);
            // The labelRes id is resolved through this context's resources.
            title = this.mContext.getResources().getString(groupInfo.labelRes);
            // An icon value of 0 means the group has no icon resource, so the row shows no image.
            if (groupInfo.icon != 0) {
                drawable = groupInfo.loadIcon(pm);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        permTitle.setText(title);
        // The position is stored as a tag on both the title view and the whole row.
        permTitle.setTag(Integer.valueOf(position));
        permIcon.setImageDrawable(drawable);
        convertView.setTag(Integer.valueOf(position));
        return convertView;
    }
}
