/*
 * Shows people as rows with a photo and a name. The list can be replaced through setPersons, and a
 * null list counts as zero rows. Each row's photo URL gets a size parameter appended and is loaded
 * by ImageLoaderUtils into the row's image view.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class FileSharePersonAdapter extends BaseAdapter {

    private Context ctx;
    public String type = "";
    private List<PersonDetail> persons;

    public FileSharePersonAdapter(Context ctx, List<PersonDetail> persons) {
        this.ctx = ctx;
        this.persons = persons;
    }
    
    /**
     * Replaces only the reference and does not notify the list view, so rows change at the next
     * redraw.
     */
    public void setPersons(List<PersonDetail> persons) {
		this.persons = persons;
	}

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view requests no views for it.
        if (persons == null) {
            return 0;
        } else {
            return persons.size();
        }

    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileSharePersonViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.file_shareperson_item, null);
            holder = new FileSharePersonViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.photo);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_fileshare_name);
            convertView.setTag(holder);
        } else {
            holder = (FileSharePersonViewHolder) convertView.getTag();
        }

        PersonDetail persondetail = persons.get(position);
        // A null entry is replaced by a new PersonDetail with an empty name, so the row still
        // binds. Its photo URL comes from that new object.
        if (persondetail == null) {
            persondetail = new PersonDetail();
            persondetail.name = "";
        }
        holder.nameView.setText(persondetail.name);

        // The loader is called on every bind, recycled rows included, so the image view always
        // gets this row's URL.
        String url = ImageLoaderUtils.appendSpecParam(persondetail.photoUrl, 180);
        ImageLoaderUtils.displayDefaultPeopleImage(ctx, url, holder.photoView);
        return convertView;
    }

    public class FileSharePersonViewHolder {
        public ImageView photoView;
        public TextView nameView;
    }
}
