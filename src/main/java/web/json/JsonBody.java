/*
 * Request body that writes one value as JSON through a JsonMapper, optionally wrapped in a
 * single-field object named rootName.
 */
package web.json;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import web.base.BodyBase;
import web.generator.TreeGenerator;
import web.jsonio.JsonWriter;
import web.mapper.JsonMapper;
import web.streaming.StreamGenerator;

public final class JsonBody
extends BodyBase {
    public final JsonMapper mapper;
    public final Object value;
    public String rootName;

    public JsonBody(JsonMapper jsonMapper, Object object) {
        super("application/json; charset=UTF-8");
        // getClass throws NullPointerException on null, so both a mapper and a value are required.
        jsonMapper.getClass();
        this.mapper = jsonMapper;
        object.getClass();
        this.value = object;
    }

    @Override
    public final void writeTo(OutputStream outputStream) throws IOException {
        // The charset comes from the media type, falling back to ISO-8859-1 when the media type or
        // its charset is absent.
        JsonWriter jsonWriter = this.mapper.createWriter(outputStream, this.mediaType != null && this.mediaType.charset() != null ? this.mediaType.charset() : StandardCharsets.ISO_8859_1);
        // With rootName "data" the output becomes {"data": ...}, opened before and closed after
        // the value.
        if (this.rootName != null) {
            // the writer wraps one of two generator types, told apart by its kind
            switch (jsonWriter.kind) {
                case 0:
                    ((StreamGenerator) jsonWriter.target).beginObject();
                    ((StreamGenerator) jsonWriter.target).name(this.rootName);
                    break;
                default:
                    ((TreeGenerator) jsonWriter.target).writeStartObject();
                    ((TreeGenerator) jsonWriter.target).writeFieldName(this.rootName);
                    break;
            }
        }
        jsonWriter.writeValue(this.value, false);
        if (this.rootName != null) {
            switch (jsonWriter.kind) {
                case 0:
                    ((StreamGenerator) jsonWriter.target).endObject();
                    break;
                default:
                    ((TreeGenerator) jsonWriter.target).writeEndObject();
                    break;
            }
        }
        jsonWriter.flush();
    }
}
