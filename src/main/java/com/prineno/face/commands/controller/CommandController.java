/*
 * Runs queued commands one at a time on a single background thread, reached through a lazily
 * created shared instance. pushEvent adds a command and wakes the thread. run pops each command
 * under the object's lock and hands it to a new CommandReceiver, so pushEvent callers wait while a
 * command executes. shutDown ends the loop without running commands still queued. On exit the
 * shared instance is cleared, so the next getInstance call creates a new thread that can be
 * started.
 */
package com.prineno.face.commands.controller;

import com.prineno.face.commands.ICommand;
import com.prineno.face.commands.receiver.CommandReceiver;

import java.util.LinkedList;
import java.util.Queue;

public class CommandController extends Thread {
    
    /**
     * Commands leave in arrival order.
     */
    private Queue<ICommand> eventList = new LinkedList<>();
    private boolean shutDown = false;
    /**
     * Cleared in run's finally block; a finished thread cannot be started again, so a restart
     * depends on this reset producing a new instance.
     */
    private static volatile CommandController commandController = null;
    
    public static synchronized CommandController getInstance() {
        if(commandController == null) {
            commandController = new CommandController();
        }
        return commandController;
    }
    
    private CommandController() {
        
    }
    
    public synchronized void pushEvent(ICommand msg) {
        if (msg == null) {
            return;
        }
        eventList.add(msg);
        this.notify();
    }
    
    public synchronized ICommand popEvent() {
        return eventList.poll();
    }
    
    public synchronized void shutDown() {
        shutDown = true;
        this.notifyAll();
    }
    
    @Override
    public void run() {
        System.out.println("Command Processor Started>>>");
        try {
            while (!shutDown) {
                synchronized (this) {
                    ICommand nowMsg = popEvent();
                    while ((nowMsg == null) && !shutDown) {
                        try {
                            this.wait();
                        } catch (final InterruptedException e) {
                            /* do nothing */
                        }
                        nowMsg = popEvent();
                    }
                    if (shutDown) {
                        break;
                    }
                    /* process a message */
                    final CommandReceiver r = new CommandReceiver();
                    r.handleCommand(nowMsg);
                    this.notify();
                }
            }
        } finally {
            commandController = null;
            System.out.println("Command Processor Exited>>>");
        }
    }
}
