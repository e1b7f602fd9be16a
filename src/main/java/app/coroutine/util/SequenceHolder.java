/*
 * Builds a static list once, when the class is first initialized, by wrapping an iterator from
 * StringUtil in a sequence and copying its elements into a list.
 */
package app.coroutine.util;

import app.sequences.SequenceBuilder;
import app.sequences.SequenceIterator;
import app.sequences.SequenceLike;
import app.sequences.SequenceWrapper;

import app.util.StringUtil;

import app.util3.SettingsUtil;

import java.util.Iterator;
import java.util.List;

public abstract class SequenceHolder {
    public static final List items;

    static {
        // An exception anywhere in this block surfaces as ExceptionInInitializerError on first use
        // of the class, and later uses then fail with NoClassDefFoundError.
        Iterator iterator = StringUtil.loadIterator();
        SettingsUtil.checkParameterNotNull(iterator, "<this>");
        SequenceIterator sequenceIterator = new SequenceIterator(iterator);
        // The instanceof test wraps the sequence only when it is not already a SequenceWrapper, so
        // toList always receives a wrapper.
        SequenceLike sequence = sequenceIterator;
        // the iterator-backed sequence may only be consumed once
        items = SequenceBuilder.toList(!(sequence instanceof SequenceWrapper) ? new SequenceWrapper(sequenceIterator) : sequence);
    }
}
