package sharelisteners;

import com.torlabex.whatsapp.sticker.share.AbstractShareListener;

public class LinkShareListener extends AbstractShareListener {
}
