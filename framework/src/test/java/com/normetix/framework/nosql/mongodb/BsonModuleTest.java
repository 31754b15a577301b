/*
 * Checks that an ObjectMapper with BsonModule registered reads MongoDB extended-JSON wrappers and
 * embedded BSON objects into the plain and BSON-typed fields of Values, and that a malformed
 * wrapper makes mapping fail.
 */
package com.normetix.framework.nosql.mongodb;

import static org.junit.Assert.*;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.util.TokenBuffer;

import java.sql.Timestamp;
import java.util.Date;

import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.junit.Test;

public class BsonModuleTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test gets its own mapper.
	 */
	private final ObjectMapper mapper = new ObjectMapper().registerModule(new BsonModule());

	public static class Values {
		public long count;
		public Long boxed;
		public Timestamp time;
		public ObjectId id;
		public Date date;
		public Binary data;
		public BSONTimestamp ts;
		public MinKey min;
		public MaxKey max;
	}

	@Test
	public void readsExtendedJson() throws Exception {
		// One document mixes every wrapper form, while "boxed" stays a bare number to show that
		// plain values still map next to wrapped ones.
		Values v = mapper.readValue("{\"date\":{\"$date\":2000},\"count\":{\"$numberLong\":\"123\"},\"boxed\":7,"
				+ "\"time\":{\"$numberLong\":\"1000\"},\"id\":{\"$oid\":\"5f0c8a3e9d1e8b2a3c4d5e6f\"},"
				+ "\"data\":{\"$binary\":\"AQID\",\"$type\":\"80\"},\"ts\":{\"$timestamp\":{\"t\":5,\"i\":2}},"
				+ "\"min\":{\"$minKey\":1},\"max\":{\"$maxKey\":1}}", Values.class);
		assertEquals(2000L, v.date.getTime());
		assertEquals(123L, v.count);
		assertEquals(Long.valueOf(7), v.boxed);
		assertEquals(1000L, v.time.getTime());
		assertEquals(new ObjectId("5f0c8a3e9d1e8b2a3c4d5e6f"), v.id);
		// The test expects "AQID" to decode to bytes 1, 2, 3, and the "$type" text "80" to be read
		// as hex, giving subtype byte 0x80.
		assertEquals(new Binary((byte) 0x80, new byte[] { 1, 2, 3 }), v.data);
		assertEquals(new BSONTimestamp(5, 2), v.ts);
		assertNotNull(v.min);
		assertNotNull(v.max);
		// A Date field also accepts a bare epoch-millis number, an ISO-8601 string inside $date
		// (three seconds past the epoch gives 3000), and a $numberLong nested inside $date.
		assertEquals(1000L, mapper.readValue("{\"date\":1000}", Values.class).date.getTime());
		assertEquals(3000L, mapper.readValue("{\"date\":{\"$date\":\"1970-01-01T00:00:03Z\"}}", Values.class).date.getTime());
		assertEquals(4000L, mapper.readValue("{\"date\":{\"$date\":{\"$numberLong\":\"4000\"}}}", Values.class).date.getTime());
	}

	@Test
	public void readsEmbeddedValues() throws Exception {
		ObjectId id = new ObjectId();
		Binary data = new Binary(new byte[] { 9 });
		// The TokenBuffer carries the ObjectId, Date and Binary as embedded objects rather than
		// text, so convertValue goes through the deserializers' embedded-object path.
		TokenBuffer buffer = new TokenBuffer(null, false);
		buffer.writeStartObject();
		buffer.writeFieldName("id");
		buffer.writeEmbeddedObject(id);
		buffer.writeFieldName("date");
		buffer.writeEmbeddedObject(new Date(42L));
		buffer.writeFieldName("data");
		buffer.writeEmbeddedObject(data);
		buffer.writeEndObject();
		Values v = mapper.convertValue(buffer, Values.class);
		assertEquals(id, v.id);
		assertEquals(42L, v.date.getTime());
		assertEquals(data, v.data);
	}

	@Test(expected = JsonMappingException.class)
	public void rejectsMinKeyOtherThanOne() throws Exception {
		// Only 1 is accepted as the $minKey value, so 0 must raise JsonMappingException.
		mapper.readValue("{\"min\":{\"$minKey\":0}}", Values.class);
	}
}
