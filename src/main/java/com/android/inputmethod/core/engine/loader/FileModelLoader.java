/*
 * Reads a model file in one pass on the calling thread: the word table, then the character table,
 * then the remaining bytes. The listener is called once at the end, with either the loaded tables
 * or a failure. The volatile released flag lets release() from another thread keep a running load
 * from reporting anything.
 */
package com.android.inputmethod.core.engine.loader;

import android.content.Context;

import com.bralerix.util.FileUtils2;
import com.bralerix.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads a model file. The file holds, in UTF-8 and big-endian ints: the number of words, then
 * each word with its id; the number of characters, then each character with its id; then the
 * model bytes to the end of the file.
 */
public class FileModelLoader implements ModelLoader {
    private final String path;
    private volatile boolean released;

    public FileModelLoader(final String path) {
        this.path = path;
    }

    @Override
    public void load(final Context context, final LoadListener listener) {
        // Reset here so a loader that was released earlier reports again when it is asked to load
        // once more.
        released = false;
        final Map<String, Integer> vocab = new HashMap<>();
        final Map<String, Integer> charVocab = new HashMap<>();
        final Map<Integer, String> idToWord = new HashMap<>();
        final byte[] model;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(new File(path)));
            // A file that ends before a count or an entry makes readInt or readUTF throw
            // EOFException, which the IOException handler turns into onLoadFailed; a count of zero
            // or less skips its loop.
            final int wordCount = in.readInt();
            for (int i = 0; i < wordCount; i++) {
                // readUTF expects a two-byte length followed by modified UTF-8, the format
                // DataOutputStream.writeUTF writes.
                final String word = in.readUTF();
                final int id = in.readInt();
                // If a word appears twice, vocab keeps the later id, while idToWord maps both ids
                // to that word.
                vocab.put(word, id);
                idToWord.put(id, word);
            }
            final int charCount = in.readInt();
            for (int i = 0; i < charCount; i++) {
                charVocab.put(in.readUTF(), in.readInt());
            }
            final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            final byte[] buffer = new byte[8192];
            int read;
            // Everything left after the two tables is the model, copied 8192 bytes at a time until
            // end of file.
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            model = bytes.toByteArray();
        } catch (IOException e) {
            LogUtils.logException(e);
            if (!released) {
                listener.onLoadFailed();
            }
            return;
        } finally {
            // Runs after both the return in the handler and the normal path, so the stream is
            // closed before any listener call that follows.
            FileUtils2.closeQuietly(in);
        }
        // A release() that arrives while the file is being read drops the result here.
        if (!released) {
            listener.onModelLoaded(vocab, charVocab, idToWord, model);
        }
    }

    @Override
    public void release() {
        released = true;
    }
}
