package app.chat.ui2;

/**
 * Wraps each shared lambda from ChatContentLambda and TextButtonContent exactly once, when the
 * class initializes, so every read returns the same object. Each field carries its own int
 * constant, and no two fields share one. A new field needs a constant not already used here. Every
 * wrapper passes false as its last argument.
 */
public abstract class ComposableSingletons {
    public static final B0.c_2 okButtonLambda = new B0.c_2(-1058477355, TextButtonContent.okButton, false);
    public static final B0.c_2 decryptionFailedLambda = new B0.c_2(561388974, ChatContentLambda.DecryptionFailed, false);
    public static final B0.c_2 sendButtonLambda = new B0.c_2(-109987626, TextButtonContent.sendButton, false);
    public static final B0.c_2 cancelFourthButtonLambda = new B0.c_2(-940641260, TextButtonContent.cancelFourthButton, false);
    public static final B0.c_2 writeCommentLambda = new B0.c_2(695853252, ChatContentLambda.WriteComment, false);
    public static final B0.c_2 okAltButtonLambda = new B0.c_2(838502103, TextButtonContent.okAltButton, false);
    public static final B0.c_2 sendFailedLambda = new B0.c_2(-1836598864, ChatContentLambda.SendFailed, false);
    public static final B0.c_2 backIconLambda = new B0.c_2(-368602007, ChatContentLambda.BackIcon, false);
    public static final B0.c_2 audioCallIconLambda = new B0.c_2(-88819627, ChatContentLambda.AudioCallIcon, false);
    public static final B0.c_2 videoCallLambda = new B0.c_2(-1903539316, ChatContentLambda.VideoCall, false);
    public static final B0.c_2 searchInChatLambda = new B0.c_2(1359277370, ChatContentLambda.SearchInChat, false);
    public static final B0.c_2 cancelIconLambda = new B0.c_2(-746815025, ChatContentLambda.CancelIcon, false);
    public static final B0.c_2 imageLabelLambda = new B0.c_2(445977649, ChatContentLambda.ImageLabel, false);
    public static final B0.c_2 fileDescriptionIconLambda = new B0.c_2(1913055834, ChatContentLambda.FileDescriptionIcon, false);
    public static final B0.c_2 addCheckboxIconLambda = new B0.c_2(-1899736394, ChatContentLambda.AddCheckboxIcon, false);
    public static final B0.c_2 searchLabelLambda = new B0.c_2(2008001260, ChatContentLambda.SearchLabel, false);
    public static final B0.c_2 saveButtonLambda = new B0.c_2(-1548957195, TextButtonContent.saveButton, false);
    public static final B0.c_2 closeButtonLambda = new B0.c_2(988030718, TextButtonContent.closeButton, false);
    public static final B0.c_2 cancelButtonLambda = new B0.c_2(1660902876, TextButtonContent.cancelButton, false);
    public static final B0.c_2 messageLabelLambda = new B0.c_2(-1025155679, ChatContentLambda.MessageLabel, false);
    public static final B0.c_2 replyButtonLambda = new B0.c_2(-675670635, TextButtonContent.replyButton, false);
    public static final B0.c_2 deleteButtonLambda = new B0.c_2(-1810657616, TextButtonContent.deleteButton, false);
    public static final B0.c_2 editMessageLambda = new B0.c_2(-1055494332, ChatContentLambda.EditMessage, false);
    public static final B0.c_2 saveDownloadsButtonLambda = new B0.c_2(1116498260, TextButtonContent.saveDownloadsButton, false);
    public static final B0.c_2 saveDownloadsSecondButtonLambda = new B0.c_2(-1642655483, TextButtonContent.saveDownloadsSecondButton, false);
    public static final B0.c_2 cancelSecondButtonLambda = new B0.c_2(-1657416125, TextButtonContent.cancelSecondButton, false);
    public static final B0.c_2 saveUnencryptedPromptLambda = new B0.c_2(-682088738, ChatContentLambda.SaveUnencryptedPrompt, false);
    public static final B0.c_2 imageSaveWarningLambda = new B0.c_2(-689469059, ChatContentLambda.ImageSaveWarning, false);
    public static final B0.c_2 saveDownloadsThirdButtonLambda = new B0.c_2(-1226695255, TextButtonContent.saveDownloadsThirdButton, false);
    public static final B0.c_2 saveDownloadsFourthButtonLambda = new B0.c_2(-1870747422, TextButtonContent.saveDownloadsFourthButton, false);
    public static final B0.c_2 cancelThirdButtonLambda = new B0.c_2(-1246535008, TextButtonContent.cancelThirdButton, false);
    /**
     * SaveUnencryptedDialog draws the same text as SaveUnencryptedPrompt. It stays a separate
     * field with its own constant.
     */
    public static final B0.c_2 saveUnencryptedDialogLambda = new B0.c_2(-1042499973, ChatContentLambda.SaveUnencryptedDialog, false);
    public static final B0.c_2 fileSaveWarningLambda = new B0.c_2(-730393766, ChatContentLambda.FileSaveWarning, false);
}
