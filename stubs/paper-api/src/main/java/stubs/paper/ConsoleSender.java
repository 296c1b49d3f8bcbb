// Stand-in for the Paper server API (stubs/paper-api), not the real Paper API: the stand-in server itself.
package stubs.paper;

import net.kyori.adventure.text.Component;
import org.bukkit.command.CommandSender;

import java.util.ArrayList;
import java.util.List;

/** The server console: an operator whose messages are kept and, in the console program, printed. */
public final class ConsoleSender implements CommandSender {
    public final List<String> received = new ArrayList<>();

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        String text = StubServer.plain(message);
        received.add(text);
        if (StubServer.echo != null) StubServer.echo.println(text);
    }
}
