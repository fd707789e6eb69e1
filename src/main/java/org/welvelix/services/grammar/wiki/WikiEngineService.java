package org.welvelix.services.grammar.wiki;

/**
 * A wiki engine: none is registered in this program, so the documents ask for it in vain.
 */
public class WikiEngineService {
}
