/*
 * Unchecked exception reporting an unset configuration property, identified by its -D flag name
 * and what the flag is used for.
 */
package exceptions;

import java.text.MessageFormat;

/**
 * Exception thrown when an required test environment variable is not set 
 */
public class TestEnvNotSetException extends RuntimeException
{

   private static final long serialVersionUID = -1816081212611011737L;

   private final String _configFlag;

   private final String _useCase;

   public TestEnvNotSetException( final String configFlag, final String useCase )
   {
      _configFlag = configFlag;
      _useCase = useCase;
   }

   @Override
   public String getMessage()
   {
      // MessageFormat puts the flag in {0} and its use in {1}; the superclass holds no message, so
      // this override is the only source of the text.
      return MessageFormat.format( "Exptected Configuration Flag: -D{0} : Flag use: {1}", _configFlag, _useCase );
   }
}
