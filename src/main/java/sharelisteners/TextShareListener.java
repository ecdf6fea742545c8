package sharelisteners;

import com.torlabex.whatsapp.sticker.share.AbstractShareListener;

public class TextShareListener extends AbstractShareListener {
}
