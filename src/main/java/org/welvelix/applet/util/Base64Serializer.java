/*
 * Turns a Serializable object into Base64-encoded bytes and back, pairing Java object
 * serialization with Base64Encoder. serialize writes the object into a byte buffer and then
 * encodes those bytes. deserialize works the other way round: it decodes first, then reads one
 * object while allowing only the classes the caller lists.
 */
package org.welvelix.applet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

public class Base64Serializer {

   /**
    * Every class descriptor in the stream must match a listed class by exact name, including those
    * of fields and list contents. Reading a LauncherConfiguration therefore also needs
    * java.util.ArrayList and each component's class in expectedClasses, and an empty array rejects
    * any object.
    */
   public static Object deserialize(byte[] encodedObject, final Class[] expectedClasses) throws IOException, ClassNotFoundException {

      ByteArrayInputStream in = null;

      Base64Encoder encoder = new Base64Encoder();
      ByteArrayOutputStream decoded = new ByteArrayOutputStream();

      encoder.decode(encodedObject, 0, encodedObject.length, decoded);

      in = new ByteArrayInputStream(decoded.toByteArray());
      ObjectInputStream objectInput = new ObjectInputStream(in) {
         // Only the expected classes are read: any other class in the stream fails before it is loaded.
         protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            for (int i = 0; i < expectedClasses.length; i++) {
               if (expectedClasses[i].getName().equals(desc.getName())) {
                  return expectedClasses[i];
               }
            }
            throw new InvalidClassException(desc.getName(), "Unexpected class");
         }
      };

      return objectInput.readObject();

   }

   public static byte[] serialize(Serializable object) throws IOException {

      ByteArrayOutputStream encoded = new ByteArrayOutputStream();

      Base64Encoder encoder = new Base64Encoder();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ObjectOutputStream objectOutput = new ObjectOutputStream(out);

      objectOutput.writeObject(object);

      encoder.encode(out.toByteArray(), 0, out.size(), encoded);

      return encoded.toByteArray();
   }

}
