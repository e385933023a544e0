/*
 * Checks that WordComposer builds a word from code points and their coordinates and counts
 * apostrophes. It also checks that deleting the last character undoes the apostrophe and that a
 * commit hands the state to a LastComposedWord while the composer ends empty.
 */
package com.android.inputmethod.latin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WordComposerTest {
    @Test
    public void composesAndCommitsAWord() {
        WordComposer composer = new WordComposer();
        // The second argument of addCodePoint is stored as the x coordinate, which is why the x
        // coordinates read back as 1, 3 and 5.
        composer.addCodePoint('H', 1, 2);
        composer.addCodePoint('i', 3, 4);
        composer.addCodePoint('\'', 5, 6);
        assertEquals("Hi'", composer.getTypedWord());
        assertTrue(composer.isAutoCapitalized());
        // The code stored at index 0 is expected to be lower-case 'h', although 'H' was typed.
        assertEquals('h', composer.getCodeAt(0));
        assertEquals(1, composer.getApostropheCount());
        assertArrayEquals(new int[] {1, 3, 5}, composer.getInputPointers().getXCoords());

        // Removing the trailing apostrophe brings the apostrophe count from 1 back to 0.
        assertTrue(composer.deleteLast());
        assertEquals(0, composer.getApostropheCount());

        LastComposedWord last = composer.commitWord(1, "Hi", " ", null);
        assertEquals("Hi", last.typedWord);
        // The committed word still carries three x coordinates, 1, 3 and 5, although its typed
        // word has two letters.
        assertArrayEquals(new int[] {1, 3, 5}, last.inputPointers.getXCoords());
        assertFalse(composer.isComposing());
        // After the commit the composer holds no pointers and is no longer composing.
        assertEquals(0, composer.getInputPointers().getSize());
    }
}
