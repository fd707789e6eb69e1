package org.welvelix.applet.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Base64Serializer {

   public static Object deserialize(byte[] encodedObject) throws IOException, ClassNotFoundException {

      ByteArrayInputStream in = null;

      Base64Encoder encoder = new Base64Encoder();
      ByteArrayOutputStream decoded = new ByteArrayOutputStream();

      encoder.decode(encodedObject, 0, encodedObject.length, decoded);

      in = new ByteArrayInputStream(decoded.toByteArray());
      ObjectInputStream objectInput = new ObjectInputStream(in);

      return objectInput.readObject();

   }

   public static byte[] serialize(Serializable object) throws IOException {

      ByteArrayOutputStream decoded = new ByteArrayOutputStream();

      Base64Encoder encoder = new Base64Encoder();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ObjectOutputStream objectOutput = new ObjectOutputStream(out);

      objectOutput.writeObject(object);

      encoder.encode(out.toByteArray(), 0, out.size(), decoded);

      return decoded.toByteArray();
   }

}
