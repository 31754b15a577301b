/*
 * Registers Jackson deserializers that turn MongoDB extended-JSON wrappers such as {"$oid": ...},
 * {"$numberLong": ...} and {"$binary": ..., "$type": ...} into BSON, java.util.Date and
 * java.sql.Timestamp values. The constructor maps each target class to a private nested
 * deserializer, and BsonModule hands the set to Jackson, which calls the matching deserialize for
 * a value of that class. Most deserializers read the whole value as a tree, take the wrapper key
 * out of an object node, cast a POJONode's embedded object, and reject other shapes with a mapping
 * exception. DateDeserializer first tries the parser's embedded object and only then reads a tree.
 */
package com.normetix.framework.nosql.mongodb;

import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.TreeNode;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.module.SimpleDeserializers;
import com.fasterxml.jackson.databind.node.BinaryNode;
import com.fasterxml.jackson.databind.node.POJONode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.fasterxml.jackson.databind.node.ValueNode;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;

public class BsonDeserializers extends SimpleDeserializers {

	private static final long serialVersionUID = 1245349513142148263L;

	/**
	 * SimpleDeserializers looks up the exact raw class, so the boxed and the primitive long each
	 * need their own entry, and both use the same LongDeserializer logic.
	 */
	public BsonDeserializers() {
		addDeserializer(Long.class, new LongDeserializer());
		addDeserializer(long.class, new LongDeserializer());
		addDeserializer(Timestamp.class, new TimestampDeserializer());
		addDeserializer(ObjectId.class, new ObjectIdDeserializer());
		addDeserializer(Date.class, new DateDeserializer());
		addDeserializer(MinKey.class, new MinKeyDeserializer());
		addDeserializer(MaxKey.class, new MaxKeyDeserializer());
		addDeserializer(Binary.class, new BinaryDeserializer());
		addDeserializer(BSONTimestamp.class, new BSONTimestampDeserializer());
	}

	private static class LongDeserializer extends JsonDeserializer<Long> {

		@Override
		public Long deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			// readTree consumes the whole value and clears the parser's current token, so a scalar
			// is read from the tree node.
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);
			// A plain number gives its value directly, and a numeric string is converted by
			// asLong, so 42 and "42" both yield 42L.
			if (treeNode.isValueNode()) {
				// 既支持直接的long值,也支持$numberLong
				return ((ValueNode) treeNode).asLong();
			} else if (treeNode.isObject()) {
				// The object must hold $numberLong as decimal text for Long.parseLong; for
				// example, {"$numberLong": "42"} yields 42L.
				String text = ((ValueNode) treeNode.get("$numberLong")).asText();
				return Long.parseLong(text);
			} else if (treeNode instanceof POJONode) {
				return (Long) ((POJONode) treeNode).getPojo();
			} else {
				throw deserializationContext.mappingException(Long.class);
			}
		}
	}

	private static class TimestampDeserializer extends JsonDeserializer<Timestamp> {
		@Override
		public Timestamp deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);
			// Only the wrapped form or an embedded object is accepted, and a bare number falls
			// through to the mapping exception. For example, {"$numberLong": "1500"} becomes a
			// Timestamp 1.5 seconds after the epoch.
			if (treeNode.isObject()) {
				String text = ((ValueNode) treeNode.get("$numberLong")).asText();
				long time = Long.parseLong(text);
				return new Timestamp(time);
			} else if (treeNode instanceof POJONode) {
				return (Timestamp) ((POJONode) treeNode).getPojo();
			} else {
				throw deserializationContext.mappingException(Timestamp.class);
			}
		}
	}

	private static class ObjectIdDeserializer extends JsonDeserializer<ObjectId> {
		@Override
		public ObjectId deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);

			// Only {"$oid": hex} or an embedded ObjectId is accepted, and a bare string falls
			// through to the exception. The text must be a valid hex ObjectId string, or the
			// ObjectId constructor throws.
			if (treeNode.isObject()) {
				// 如果是对象的话，那么就读取 $oid
				String text = ((ValueNode) treeNode.get("$oid")).asText();
				return new ObjectId(text);
			} else if (treeNode instanceof POJONode) {
				return (ObjectId) ((POJONode) treeNode).getPojo();
			} else {
				throw deserializationContext.mappingException(ObjectId.class);
			}

		}
	}

	private static class DateDeserializer extends JsonDeserializer<Date> {
		@Override
		public Date deserialize(JsonParser p, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
			//如果是日期的话，那么直接就读取
			Object o = p.getEmbeddedObject();
			// Reads an embedded value without building a tree. A Long is taken as epoch
			// milliseconds; anything else is cast to Date. A number, or {"$date": ...} holding a
			// number, an ISO-8601 text or {"$numberLong": ...}, is read as a tree instead.
			if (o instanceof Long) {
				return new Date((Long) o);
			} else if (null != o) {
				return (Date) o;
			}
			TreeNode treeNode = p.getCodec().readTree(p);
			// Unwraps up to two levels. {"$date": 1000} ends at the number node 1000 and gives new
			// Date(1000), while {"$date": {"$numberLong": "1000"}} ends at the text node "1000",
			// which goes to ctxt.parseDate because it is not a number node.
			if (treeNode.isObject()) {
				treeNode = treeNode.get("$date");
			}
			if (treeNode.isObject()) {
				treeNode = treeNode.get("$numberLong");
			}
			ValueNode valueNode = (ValueNode) treeNode;
			// A bare top-level number or string skips both unwrapping steps and is handled here in
			// the same way.
			return valueNode.isNumber() ? new Date(valueNode.asLong()) : ctxt.parseDate(valueNode.asText());
		}
	}

	private static class MinKeyDeserializer extends JsonDeserializer<MinKey> {
		@Override
		public MinKey deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);
			if (treeNode.isObject()) {
				// 如果是对象的话，那么就解析
				final int minKey = ((ValueNode) treeNode.get("$minKey")).asInt();
				// Only {"$minKey": 1} is valid, and any other value, such as 0, is rejected, while
				// any text node, whatever its content, is read as MinKey.
				if (minKey == 1) {
					return new MinKey();
				} else {
					throw deserializationContext.mappingException(MinKey.class);
				}
			} else if (treeNode instanceof POJONode) {
				return (MinKey) ((POJONode) treeNode).getPojo();
			} else if (treeNode instanceof TextNode) {
				// 如果是字符串的话，那么表示就是MinKey
				return new MinKey();
			} else {
				throw deserializationContext.mappingException(MinKey.class);
			}
		}
	}

	private static class MaxKeyDeserializer extends JsonDeserializer<MaxKey> {
		@Override
		public MaxKey deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);
			if (treeNode.isObject()) {
				// 如果是对象的话，那么就解析
				final int maxKey = ((ValueNode) treeNode.get("$maxKey")).asInt();
				// Same rule as MinKey: only {"$maxKey": 1} or any text node yields a MaxKey.
				if (maxKey == 1) {
					return new MaxKey();
				} else {
					throw deserializationContext.mappingException(MaxKey.class);
				}
			} else if (treeNode instanceof POJONode) {
				return (MaxKey) ((POJONode) treeNode).getPojo();
			} else if (treeNode instanceof TextNode) {
				// 如果是字符串的话，那么表示就是MaxKey
				return new MaxKey();
			} else  {
				throw deserializationContext.mappingException(MaxKey.class);
			}
		}
	}

	private static class BinaryDeserializer extends JsonDeserializer<Binary> {
		@Override
		public Binary deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);

			if (treeNode.isObject()) {
				// 如果是对象的话，那么就解析
				byte[] data = Base64Variants.MIME_NO_LINEFEEDS.decode(((ValueNode) treeNode.get("$binary")).asText());
				// $type is a hex string narrowed to a byte, so "0a" gives 10, and "80" gives 128,
				// which byteValue wraps to -128.
				byte type = Integer.valueOf(((ValueNode) treeNode.get("$type")).asText().toLowerCase(), 16).byteValue();
				return new Binary(type, data);
			} else if (treeNode instanceof POJONode) {
				return (Binary) ((POJONode) treeNode).getPojo();
			} else if (treeNode instanceof BinaryNode) {
				// A raw binary node carries no $type, so it gets the default subtype of the
				// single-argument Binary constructor.
				return new Binary(((BinaryNode) treeNode).binaryValue());
			} else {
				throw deserializationContext.mappingException(Binary.class);
			}
		}
	}

	private static class BSONTimestampDeserializer extends JsonDeserializer<BSONTimestamp> {
		@Override
		public BSONTimestamp deserialize(JsonParser jsonParser, DeserializationContext deserializationContext)
				throws IOException, JsonProcessingException {
			TreeNode treeNode = jsonParser.getCodec().readTree(jsonParser);

			if (treeNode.isObject()) {
				// 如果是对象的话，那么就读取 $timestamp

				TreeNode treeNodeTimestamp = treeNode.get("$timestamp");
				// Expects {"$timestamp": {"t": 5, "i": 2}}, which gives BSONTimestamp(5, 2), where
				// t is the time in seconds and i the increment within that second.
				int t = ((ValueNode) treeNodeTimestamp.get("t")).asInt();
				int i = ((ValueNode) treeNodeTimestamp.get("i")).asInt();
				return new BSONTimestamp(t, i);
			} else if (treeNode instanceof POJONode) {
				return (BSONTimestamp) ((POJONode) treeNode).getPojo();
			} else {
				throw deserializationContext.mappingException(BSONTimestamp.class);
			}
		}
	}
}
