package m4;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;

import p4.ConfigHolder;
import p4.Payload;
import p4.Range;
import p4.Request2;
import p4.Span;

/**
 * Protobuf wire encoding of the p4 metrics messages, through firebase-encoders-proto. Field
 * numbers follow the order of each message's fields.
 */
public final class ProtoEncoder {
    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerEncoder(Request2.class, (ObjectEncoder<Request2>) (r, ctx) -> ctx
                    .add(field("span", 1), r.getSpan())
                    .add(field("items", 2), r.getItems())
                    .add(field("config", 3), r.getConfig())
                    .add(field("label", 4), r.getLabel()))
            .registerEncoder(Span.class, (ObjectEncoder<Span>) (s, ctx) -> ctx
                    .add(field("start", 1), s.getStart())
                    .add(field("end", 2), s.getEnd()))
            .registerEncoder(Payload.class, (ObjectEncoder<Payload>) (p, ctx) -> ctx
                    .add(field("name", 1), p.getName())
                    .add(field("entries", 2), p.getEntries()))
            .registerEncoder(ConfigHolder.class, (ObjectEncoder<ConfigHolder>) (c, ctx) -> ctx
                    .add(field("config", 1), c.getConfig()))
            .registerEncoder(Range.class, (ObjectEncoder<Range>) (g, ctx) -> ctx
                    .add(field("start", 1), g.getStart())
                    .add(field("end", 2), g.getEnd()))
            .build();

    private ProtoEncoder() {
    }

    private static FieldDescriptor field(String name, int tag) {
        return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    public static byte[] encode(Object message) {
        return ENCODER.encode(message);
    }
}
