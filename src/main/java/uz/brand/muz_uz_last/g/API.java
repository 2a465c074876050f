package uz.brand.muz_uz_last.g;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;

import uz.brand.muz_uz_last.R;

/**
 * GET requests to the catalogue server. The address is the server address followed by the
 * request's public fields' values in the order of their names, URL-encoded (a value that is
 * encoded already keeps its escapes); the body of an answer with status
 * 200 is read by Gson into the class of the response object.
 */
public class API {
	private Context context;
	private ICallback callback;

	public API(Context context, ICallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void makeGetRequest(Object request, final Object response) {
		final String url = context.getString(R.string.server_url) + Uri.encode(path(request), "/?=&%");
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				if (!Instruments.getInstance(context).hasInternetConnection()) {
					return -1;
				}
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						int status = connection.getResponseCode();
						if (status == HttpURLConnection.HTTP_OK) {
							return new Gson().fromJson(read(connection.getInputStream()), response.getClass());
						}
						return read(connection.getErrorStream());
					} finally {
						connection.disconnect();
					}
				} catch (IOException e) {
					return -1;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Integer) {
					callback.fail((Integer) result);
				} else if (result instanceof String) {
					callback.fail((String) result);
				} else {
					callback.success(result);
				}
			}
		}.execute();
	}

	private String path(Object request) {
		Field[] fields = request.getClass().getFields();
		Arrays.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field f1, Field f2) {
				return f1.getName().compareTo(f2.getName());
			}
		});
		StringBuilder path = new StringBuilder();
		try {
			for (Field field : fields) {
				path.append(field.get(request));
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return path.toString();
	}

	private String read(InputStream in) throws IOException {
		StringBuilder body = new StringBuilder();
		if (in != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			for (String line; (line = reader.readLine()) != null;) {
				body.append(line);
			}
			reader.close();
		}
		return body.toString();
	}
}
