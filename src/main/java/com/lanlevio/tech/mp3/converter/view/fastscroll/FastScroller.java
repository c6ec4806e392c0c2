package com.lanlevio.tech.mp3.converter.view.fastscroll;

/**
 * Holds the interface a fast-scrolled list adapter implements to label its sections.
 */
public class FastScroller {
    public interface SectionIndexer {
        CharSequence getSectionText(int position);
    }
}
