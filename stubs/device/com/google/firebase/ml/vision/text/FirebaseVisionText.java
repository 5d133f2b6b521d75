// Stand-in for Firebase ML Kit's com.google.firebase.ml.vision.text.FirebaseVisionText (recognized
// text as blocks of lines), with only the members the app calls.
package com.google.firebase.ml.vision.text;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ML Kit builds blocks and lines from where text sits in the image, with elements and bounding
 * boxes; this stub builds them from a string, with trimmed lines, and drops empty lines and
 * blocks.
 */
public class FirebaseVisionText {

    private final List<TextBlock> textBlocks;

    FirebaseVisionText(List<TextBlock> textBlocks) {
        this.textBlocks = Collections.unmodifiableList(textBlocks);
    }

    /** Blocks are separated by blank lines, lines by line breaks. */
    static FirebaseVisionText of(String text) {
        List<TextBlock> blocks = new ArrayList<>();
        if (text != null) {
            for (String block : text.replace("\r", "").split("\n\\s*\n")) {
                List<Line> lines = new ArrayList<>();
                for (String line : block.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        lines.add(new Line(line.trim()));
                    }
                }
                if (!lines.isEmpty()) {
                    blocks.add(new TextBlock(lines));
                }
            }
        }
        return new FirebaseVisionText(blocks);
    }

    public List<TextBlock> getTextBlocks() {
        return textBlocks;
    }

    public static class TextBlock {

        private final List<Line> lines;

        TextBlock(List<Line> lines) {
            this.lines = Collections.unmodifiableList(lines);
        }

        public List<Line> getLines() {
            return lines;
        }
    }

    public static class Line {

        private final String text;

        Line(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }
    }
}
