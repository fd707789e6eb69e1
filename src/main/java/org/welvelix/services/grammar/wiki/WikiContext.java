package org.welvelix.services.grammar.wiki;

/**
 * The context in which a document's wiki text would be rendered: the program holds no wiki engine.
 */
public class WikiContext {
}
