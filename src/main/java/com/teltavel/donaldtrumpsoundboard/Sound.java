/*
 * Holds one sound's display name and the resource id of its audio, read back through two getters.
 */
package com.teltavel.donaldtrumpsoundboard;

public class Sound{

	int sound;
	String name;

    Sound(String name, int sound ){
        this.sound = sound;
        this.name = name;
    }
    
    public int getSound() { return this.sound; }
    public String getName() {  return this.name; }
    
}
