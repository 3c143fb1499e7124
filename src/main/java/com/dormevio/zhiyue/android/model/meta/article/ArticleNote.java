/*
 * ArticleNote holds three strings, a note text and its author's name and image, set together
 * through the constructor or one at a time. Article.merger replaces the whole object rather than
 * single fields when a new note arrives.
 */
package com.dormevio.zhiyue.android.model.meta.article;

public class ArticleNote {
    String noteText;
    String noteUserName;
    String noteUserImage;

    public ArticleNote(String noteText, String noteUserName, String noteUserImage) {
        this.noteText = noteText;
        this.noteUserName = noteUserName;
        this.noteUserImage = noteUserImage;
    }

    public ArticleNote() {
    }

    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    public void setNoteUserName(String noteUserName) {
        this.noteUserName = noteUserName;
    }

    public void setNoteUserImage(String noteUserImage) {
        this.noteUserImage = noteUserImage;
    }

    public String getNoteText() {
        return noteText;

    }

    public String getNoteUserName() {
        return noteUserName;
    }

    public String getNoteUserImage() {
        return noteUserImage;
    }
}
