/*
 * Holds 33 ComposableLambdaImpl wrappers as static final fields of an abstract class. Eighteen
 * wrap the ChatContentLambda constants, covering each one once, and fifteen wrap TextButtonContent
 * constants. The fields are created in the order written when this class first initializes.
 * Reading ChatContentLambda's constants at that point forces that class to initialize first, so
 * they exist before they are wrapped.
 */
package app.chat.ui2;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

/**
 * Wraps each shared lambda from ChatContentLambda and TextButtonContent exactly once, when the
 * class initializes, so every read returns the same object. Each field carries its own int
 * constant, and no two fields share one. A new field needs a constant not already used here. Every
 * wrapper passes false as its tracked argument.
 */
public abstract class ComposableSingletons {
    /**
     * The wrapped object is what runs when the wrapper is invoked; for a ChatContentLambda, that
     * is the branch its index selects.
     */
    public static final ComposableLambdaImpl okButtonLambda = new ComposableLambdaImpl(-1058477355, false, TextButtonContent.OK);
    public static final ComposableLambdaImpl decryptionFailedLambda = new ComposableLambdaImpl(561388974, false, ChatContentLambda.DecryptionFailed);
    public static final ComposableLambdaImpl sendButtonLambda = new ComposableLambdaImpl(-109987626, false, TextButtonContent.SEND);
    /**
     * Four cancel variants, CANCEL through CANCEL_4, are wrapped at different places in this
     * class, and each keeps its own field and constant.
     */
    public static final ComposableLambdaImpl cancelFourthButtonLambda = new ComposableLambdaImpl(-940641260, false, TextButtonContent.CANCEL_4);
    public static final ComposableLambdaImpl writeCommentLambda = new ComposableLambdaImpl(695853252, false, ChatContentLambda.WriteComment);
    /**
     * OK and OK_2 likewise stay in separate wrappers.
     */
    public static final ComposableLambdaImpl okAltButtonLambda = new ComposableLambdaImpl(838502103, false, TextButtonContent.OK_2);
    public static final ComposableLambdaImpl sendFailedLambda = new ComposableLambdaImpl(-1836598864, false, ChatContentLambda.SendFailed);
    public static final ComposableLambdaImpl backIconLambda = new ComposableLambdaImpl(-368602007, false, ChatContentLambda.BackIcon);
    public static final ComposableLambdaImpl audioCallIconLambda = new ComposableLambdaImpl(-88819627, false, ChatContentLambda.AudioCallIcon);
    /**
     * From here to searchLabelLambda, the wrappers hold ChatContentLambda indexes 0 to 6 in that
     * same order: the icons and then the search label.
     */
    public static final ComposableLambdaImpl videoCallLambda = new ComposableLambdaImpl(-1903539316, false, ChatContentLambda.VideoCall);
    public static final ComposableLambdaImpl searchInChatLambda = new ComposableLambdaImpl(1359277370, false, ChatContentLambda.SearchInChat);
    public static final ComposableLambdaImpl cancelIconLambda = new ComposableLambdaImpl(-746815025, false, ChatContentLambda.CancelIcon);
    public static final ComposableLambdaImpl imageLabelLambda = new ComposableLambdaImpl(445977649, false, ChatContentLambda.ImageLabel);
    public static final ComposableLambdaImpl fileDescriptionIconLambda = new ComposableLambdaImpl(1913055834, false, ChatContentLambda.FileDescriptionIcon);
    public static final ComposableLambdaImpl addCheckboxIconLambda = new ComposableLambdaImpl(-1899736394, false, ChatContentLambda.AddCheckboxIcon);
    public static final ComposableLambdaImpl searchLabelLambda = new ComposableLambdaImpl(2008001260, false, ChatContentLambda.SearchLabel);
    public static final ComposableLambdaImpl saveButtonLambda = new ComposableLambdaImpl(-1548957195, false, TextButtonContent.SAVE);
    public static final ComposableLambdaImpl closeButtonLambda = new ComposableLambdaImpl(988030718, false, TextButtonContent.CLOSE);
    public static final ComposableLambdaImpl cancelButtonLambda = new ComposableLambdaImpl(1660902876, false, TextButtonContent.CANCEL);
    public static final ComposableLambdaImpl messageLabelLambda = new ComposableLambdaImpl(-1025155679, false, ChatContentLambda.MessageLabel);
    public static final ComposableLambdaImpl replyButtonLambda = new ComposableLambdaImpl(-675670635, false, TextButtonContent.REPLY);
    public static final ComposableLambdaImpl deleteButtonLambda = new ComposableLambdaImpl(-1810657616, false, TextButtonContent.DELETE);
    public static final ComposableLambdaImpl editMessageLambda = new ComposableLambdaImpl(-1055494332, false, ChatContentLambda.EditMessage);
    /**
     * The four save-to-downloads variants, SAVE_TO_DOWNLOADS to SAVE_TO_DOWNLOADS_4, each get a
     * separate wrapper.
     */
    public static final ComposableLambdaImpl saveDownloadsButtonLambda = new ComposableLambdaImpl(1116498260, false, TextButtonContent.SAVE_TO_DOWNLOADS);
    public static final ComposableLambdaImpl saveDownloadsSecondButtonLambda = new ComposableLambdaImpl(-1642655483, false, TextButtonContent.SAVE_TO_DOWNLOADS_2);
    public static final ComposableLambdaImpl cancelSecondButtonLambda = new ComposableLambdaImpl(-1657416125, false, TextButtonContent.CANCEL_2);
    /**
     * saveUnencryptedPromptLambda and saveUnencryptedDialogLambda wrap branches 10 and 12, which
     * draw the same localized title, yet they remain distinct wrappers with different constants.
     */
    public static final ComposableLambdaImpl saveUnencryptedPromptLambda = new ComposableLambdaImpl(-682088738, false, ChatContentLambda.SaveUnencryptedPrompt);
    /**
     * The image warning (branch 11) and the file warning (branch 13) each sit next to the
     * save-unencrypted wrapper declared just before them.
     */
    public static final ComposableLambdaImpl imageSaveWarningLambda = new ComposableLambdaImpl(-689469059, false, ChatContentLambda.ImageSaveWarning);
    public static final ComposableLambdaImpl saveDownloadsThirdButtonLambda = new ComposableLambdaImpl(-1226695255, false, TextButtonContent.SAVE_TO_DOWNLOADS_3);
    public static final ComposableLambdaImpl saveDownloadsFourthButtonLambda = new ComposableLambdaImpl(-1870747422, false, TextButtonContent.SAVE_TO_DOWNLOADS_4);
    public static final ComposableLambdaImpl cancelThirdButtonLambda = new ComposableLambdaImpl(-1246535008, false, TextButtonContent.CANCEL_3);
    public static final ComposableLambdaImpl saveUnencryptedDialogLambda = new ComposableLambdaImpl(-1042499973, false, ChatContentLambda.SaveUnencryptedDialog);
    public static final ComposableLambdaImpl fileSaveWarningLambda = new ComposableLambdaImpl(-730393766, false, ChatContentLambda.FileSaveWarning);
}
