/*
 * Forwards every call unchanged to the ValueFactory given at construction, so the values are the
 * repository's own. ExtendedItems wraps in one of these the factories that its proxies return.
 */
package org.welvelix.services.jcr.impl.core.value;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;

import javax.jcr.Binary;
import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFactory;
import javax.jcr.ValueFormatException;

/**
 * The value factory of the portal's sessions: the repository's own, behind this type.
 */
public class ValueFactoryImpl implements ValueFactory {

  /**
   * Set once and never checked for null, so a null factory makes every later call throw
   * NullPointerException.
   */
  private ValueFactory factory_ ;

  public ValueFactoryImpl(ValueFactory factory) { factory_ = factory ; }

  public Value createValue(String value) { return factory_.createValue(value) ; }
  public Value createValue(String value, int type) throws ValueFormatException { return factory_.createValue(value, type) ; }
  public Value createValue(long value) { return factory_.createValue(value) ; }
  public Value createValue(double value) { return factory_.createValue(value) ; }
  public Value createValue(BigDecimal value) { return factory_.createValue(value) ; }
  public Value createValue(boolean value) { return factory_.createValue(value) ; }
  public Value createValue(Calendar value) { return factory_.createValue(value) ; }
  /**
   * The stream variant is deprecated in the ValueFactory interface, hence the suppression.
   */
  @SuppressWarnings("deprecation")
  public Value createValue(InputStream value) { return factory_.createValue(value) ; }
  public Value createValue(Binary value) { return factory_.createValue(value) ; }
  public Value createValue(Node value) throws RepositoryException { return factory_.createValue(value) ; }
  /**
   * weak selects a weak reference instead of a plain one, as the ValueFactory interface defines.
   */
  public Value createValue(Node value, boolean weak) throws RepositoryException { return factory_.createValue(value, weak) ; }
  /**
   * DocumentUtil stores a document's bytes through this call.
   */
  public Binary createBinary(InputStream stream) throws RepositoryException { return factory_.createBinary(stream) ; }
}
