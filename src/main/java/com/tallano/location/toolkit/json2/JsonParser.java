/*
 * Parses JSON text into nested Map and List containers with a stack-driven state machine.
 * parseString wraps the text in a reader for parseReader, which resets the lexer and pulls one
 * token per step through advance. The current state, a status stack and a value stack decide where
 * each token goes; the value stack's head is the open container or a pending key. Containers come
 * from an optional ContainerFactory, falling back to JsonObject or JsonArray when the factory is
 * absent or returns null. The lexer and state live in fields, so one parser handles one parse at a
 * time.
 */
package com.tallano.location.toolkit.json2;

import com.tallano.location.toolkit.json.JsonArray;
import com.tallano.location.toolkit.json.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JsonParser {

    /**
     * Created without input; setInput must give it a reader before the first nextToken call.
     */
    private JsonLexer lexer = new JsonLexer(null);
    private JsonToken token = null;
    /**
     * Current state, using the codes listed above parseReader.
     */
    private int status = 0;

    
    /**
     * Reads the state of the enclosing container after one is closed; an empty stack gives -1,
     * which the parse loop treats as an error.
     */
    private int peekStack(LinkedList statusStack)
    {
        if(statusStack.size()==0)
            return -1;
        return ((Integer)statusStack.getFirst()).intValue();
    }


    /**
     * Clears the token and state so the next parse starts in state 0; setInput calls it for every
     * new reader.
     */
    public void reset()
    {
        token = null;
        status = 0;
        stack = null;
    }

    public void setInput(Reader in)
    {
        lexer.setInput(in);
        reset();
    }

   
    public int getPosition()
    {
        return lexer.getPosition();
    }
    
    public Object parseString(String s) throws JsonParseException
    {
        return parseString(s, null);
    }


    /**
     * The input is a StringReader, so an IOException is wrapped as error type 2 at position -1,
     * while syntax errors use type 1 with the lexer position.
     */
    public Object parseString(String s, ContainerFactory containerFactory) throws JsonParseException
    {
        StringReader in = new StringReader(s);
        try{
            return parseReader(in, containerFactory);
        }catch(IOException ie){
            throw new JsonParseException(-1, 2, ie);
        }
    }


    // status: 0 start, 1 value complete, 2 inside object, 3 inside array, 4 key read, -1 error
    // token type: 0 value, 1 '{', 2 '}', 3 '[', 4 ']', 5 ',', 6 ':', -1 end of input
    public Object parseReader(Reader in, ContainerFactory containerFactory) throws IOException, JsonParseException
    {
        // Resetting here lets one parser be reused for a new reader.
        setInput(in);
        // Both stacks keep their head at index 0: statusStack holds the state of each open
        // container or pending key, and valueStack holds the matching container or key string, so
        // the two grow and shrink together.
        LinkedList statusStack = new LinkedList();
        LinkedList valueStack = new LinkedList();
        
        try {
            // Each pass reads one token and applies it; for "[1]" the state goes from 0 to 3 on
            // '[', stays 3 while 1 is appended, becomes 1 on ']', and the end token then returns
            // the list.
            do {
                advance();
                switch(status)
                {
                case 0:
                    switch(token.type)
                    {
                    case 0:
                        status = 1;
                        statusStack.addFirst(status);
                        valueStack.addFirst(token.value);
                        break;

                    case 1:
                        status = 2;
                        statusStack.addFirst(new Integer(status));
                        valueStack.addFirst(createObject(containerFactory));
                        break;

                    case 3:
                        status = 3;
                        statusStack.addFirst(new Integer(status));
                        valueStack.addFirst(createArray(containerFactory));
                        break;

                    default:
                        // Any other first token, including end of input on empty text, is an
                        // error.
                        status = -1;
                        break;
                    }
                    break;

                case 1:
                    // Once a top-level value is complete, only end of input is accepted; "1 2"
                    // fails on the second token.
                    if(token.type == -1)
                    {
                        return valueStack.removeFirst();
                    } else
                    {
                        throw new JsonParseException(getPosition(), 1, token);
                    }

                case 2:
                    switch(token.type)
                    {
                    case 0:
                        // Inside an object a value token must be a string key; it is pushed as a
                        // pending key with state 4.
                        if(token.value instanceof String)
                        {
                            String key = (String)token.value;
                            valueStack.addFirst(key);
                            status = 4;
                            statusStack.addFirst(new Integer(status));
                        } else
                        {
                            status = -1;
                        }
                        break;

                    case 2:
                        // Closing a nested object pops it and resumes the parent's state; closing
                        // the top-level one keeps it on the value stack and switches to state 1 so
                        // it can be returned.
                        if(valueStack.size() > 1)
                        {
                            statusStack.removeFirst();
                            valueStack.removeFirst();
                            status = peekStack(statusStack);
                        } else
                        {
                            status = 1;
                        }
                        break;

                    // Commas are skipped rather than checked, so members need not be separated by
                    // them.
                    case 5:
                        break;

                    default:
                        status = -1;
                        break;
                    }
                    break;

                case 3:
                    switch(token.type)
                    {
                    // Scalars are appended to the open array without touching either stack.
                    case 0:
                    	((List)valueStack.getFirst()).add(token.value);
                        break;

                    case 1:
                        // A nested object is added to its parent first and then pushed, so later
                        // tokens fill it in place.
                        Map newObject = createObject(containerFactory);
                        ((List)valueStack.getFirst()).add(newObject);
                        status = 2;
                        statusStack.addFirst(new Integer(status));
                        valueStack.addFirst(newObject);
                        break;

                    case 3:
                        List newArray = createArray(containerFactory);
                        ((List)valueStack.getFirst()).add(newArray);
                        status = 3;
                        statusStack.addFirst(new Integer(status));
                        valueStack.addFirst(newArray);
                        break;

                    case 4:
                        // Same closing rule as for objects, applied to ']'.
                        if(valueStack.size() > 1)
                        {
                            statusStack.removeFirst();
                            valueStack.removeFirst();
                            status = peekStack(statusStack);
                        } else
                        {
                            status = 1;
                        }
                        break;

                    case 5:
                        break;

                    default:
                        status = -1;
                        break;
                    }
                    break;

                case 4:
                    switch(token.type)
                    {
                    // Trace for {"a":1}: '{' pushes state 2 and a map, "a" pushes state 4 and the
                    // key, ':' is skipped, then 1 pops the key, stores a=1 in the map and peeks
                    // state 2 back.
                    case 0:
                    {
                        statusStack.removeFirst();
                        String key = (String)valueStack.removeFirst();
                        ((Map)valueStack.getFirst()).put(key, token.value);
                        status = peekStack(statusStack);
                        break;
                    }

                    case 1:
                    {
                        // The key's state is popped before the child's state 2 is pushed, so
                        // closing the child peeks the parent object's state.
                        statusStack.removeFirst();
                        String key = (String)valueStack.removeFirst();
                        Map parent = (Map)valueStack.getFirst();
                        Map newObject = createObject(containerFactory);
                        parent.put(key, newObject);
                        status = 2;
                        statusStack.addFirst(new Integer(status));
                        valueStack.addFirst(newObject);
                        break;
                    }

                    case 3:
                    {
                        statusStack.removeFirst();
                        String key = (String)valueStack.removeFirst();
                        Map parent = (Map)valueStack.getFirst();
                        List newArray = createArray(containerFactory);
                        parent.put(key, newArray);
                        status = 3;
                        statusStack.addFirst(new Integer(status));
                        valueStack.addFirst(newArray);
                        break;
                    }

                    // The colon is skipped rather than required, so a value placed right after a
                    // key is also accepted.
                    case 6:
                        break;

                    default:
                        status = -1;
                        break;
                    }
                    break;
                }
                // Every state that set -1 ends here with error type 1 and the offending token; end
                // of input inside an open object or array, or after a key, lands here too, as with
                // an unclosed "{".
                if(status == -1)
                {
                    throw new JsonParseException(getPosition(), 1, token);
                }
            } while(token.type != -1);
        }
        catch(IOException ie)
        {
            throw ie;
        }
        
        throw new JsonParseException(getPosition(), 1, token);
    }

    private void advance()
        throws JsonParseException, IOException
    {
        // A null token from the lexer is turned into the end-of-input token of type -1, so the
        // state machine sees a single end marker.
        token = lexer.nextToken();
        if(token == null)
            token = new JsonToken(-1, null);
    }

   
    /**
     * Uses the factory's map when it gives one; a missing factory or a null result falls back to
     * JsonObject.
     */
    private Map createObject(ContainerFactory containerFactory)
    {
        if(containerFactory == null)
            return new JsonObject();
        Map m = containerFactory.newObject();
        if(m == null)
            return new JsonObject();
        else
            return m;
    }

    /**
     * Same fallback for arrays, to JsonArray.
     */
    private List createArray(ContainerFactory containerFactory)
    {
        if(containerFactory == null)
            return new JsonArray();
        List l = containerFactory.newArray();
        if(l == null)
            return new JsonArray();
        else
            return l;
    }

    private LinkedList stack;
}
