/*
 * Abstract base for ArrayAdapters over BaseEntity rows whose subclasses show a delete confirm
 * dialog; it loads the confirm text and a database handle.
 */
package adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lorredex.citybankpush.R;

import java.util.List;

import app.db.AppDao;
import app.db.MessageDbHelper;
import app.model.BaseEntity;

public abstract class DeletableListAdapter<E extends BaseEntity> extends ArrayAdapter<E> {

    /**
     * Field initializers run after the super constructor, so getContext() already returns the
     * given context.
     */
    protected String confirmMessage = getContext().getString(R.string.msg_app_delete_confirm);
    AppDao tagRepository = MessageDbHelper.getInstance(getContext());

    public DeletableListAdapter(Context context, int textViewResourceId, List<E> data) {
        super(context, textViewResourceId, data);
    }

    protected abstract void showConfirmDialog(final BaseEntity data, final int pos, String message);
}
