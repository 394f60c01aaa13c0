/*
 * A Retrofit converter that reads a response body in full into a UTF-8 string, and sends any
 * request object as the text of its toString().
 */
package com.mellarel.cp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;
import retrofit.mime.TypedString;

// Plain-text bodies for retrofit 1.
public class StringConverter implements Converter {

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        // try-with-resources closes the body stream even when a read fails. Read errors reach
        // Retrofit as a ConversionException.
        try (InputStream in = body.in()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            // The type argument is ignored, so every body decodes to a String.
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        return new TypedString(object.toString());
    }
}
