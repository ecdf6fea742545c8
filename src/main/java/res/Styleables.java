package res;

import com.elrelor.R;

public final class Styleables {
    public static final int[] InsMainItemView = R.styleable.InsMainItemView;
    public static final int InsMainItemView_description = R.styleable.InsMainItemView_description;
}
