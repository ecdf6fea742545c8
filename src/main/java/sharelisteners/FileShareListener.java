package sharelisteners;

import com.torlabex.whatsapp.sticker.share.AbstractShareListener;

public class FileShareListener extends AbstractShareListener {
}
