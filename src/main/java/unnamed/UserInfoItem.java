/*
 * FastAdapter row that shows a UserInfo's name through view binding and marks the row's root view
 * selected to match the item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.app.clone.box.R;
import com.app.clone.box.databinding.UserItemBinding;
import com.mikepenz.fastadapter.binding.AbstractBindingItem;

import java.util.List;

public final class UserInfoItem extends AbstractBindingItem<UserItemBinding> {
    public UserInfo userInfo;

    @Override
    public void bindView(UserItemBinding binding, List<? extends Object> payloads) {
        super.bindView(binding, payloads);
        UserInfo userInfo = this.userInfo;
        // With no UserInfo set, binding leaves the name and selection state as the view already
        // had them.
        if (userInfo != null) {
            binding.getRoot().setSelected(isSelected());
            binding.userName.setText(userInfo.getName());
        }
    }

    @Override
    public UserItemBinding createBinding(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return UserItemBinding.inflate(inflater, parent, false);
    }

    public final UserInfo getUserInfo() {
        return userInfo;
    }

    public final UserInfoItem setUserInfo(UserInfo userInfo){
        this.userInfo = userInfo;
        return this;
    }

    @Override
    public int getType() {
        // The id of the name view serves as this item's type id.
        return R.id.userName;
    }
}
